/*
 * Converts SupabaseAuthSession to and from JSON by hand with Moshi's reader and writer. It selects
 * keys through a fixed options table and hands each field to a sub-adapter obtained from the
 * supplied Moshi once, at construction.
 */
package com.pelmetec.player.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SupabaseAuthSessionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SupabaseAuthSession>() {
    /**
     * The position of each name here must match the index branches in fromJson: 0 is access_token,
     * 1 is refresh_token, 2 is expires_at and 3 is user.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("access_token", "refresh_token", "expires_at", "user")

    /**
     * One String adapter serves both tokens.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "accessToken")

    /**
     * This is the adapter for the primitive long type.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "expiresAt")

    private val supabaseUserAdapter: JsonAdapter<SupabaseUser> = moshi.adapter(SupabaseUser::class.java, emptySet(), "user")

    override fun toString(): String = StringBuilder(41).append("GeneratedJsonAdapter").append("(").append("SupabaseAuthSession").append(')').toString()

    /**
     * The method collects fields into nullable locals while it scans the object, then builds the
     * session after endObject. If a key appears twice, its last value wins.
     */
    override fun fromJson(reader: JsonReader): SupabaseAuthSession {
        var accessToken: String? = null
        var refreshToken: String? = null
        var expiresAt: Long? = null
        var user: SupabaseUser? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for a key that is not in the options table. That key and its
            // value are skipped so the reader stays aligned on the next name.
            when (reader.selectName(this.options)) {
                // An explicit JSON null for a required field fails at this point with
                // unexpectedNull, before the rest of the object is read.
                0 -> accessToken = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("accessToken", "access_token", reader)
                1 -> refreshToken = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("refreshToken", "refresh_token", reader)
                2 -> expiresAt = this.longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("expiresAt", "expires_at", reader)
                3 -> user = this.supabaseUserAdapter.fromJson(reader) ?: throw Util.unexpectedNull("user", "user", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared fails here with missingProperty. For example, an object with
        // no refresh_token fails on refreshToken even when every other field was read.
        return SupabaseAuthSession(accessToken ?: throw Util.missingProperty("accessToken", "access_token", reader), refreshToken
                ?: throw Util.missingProperty("refreshToken", "refresh_token", reader), expiresAt ?: throw Util.missingProperty("expiresAt",
                "expires_at", reader), user ?: throw Util.missingProperty("user", "user", reader))
    }

    /**
     * The method writes all four keys in a fixed order. A null session is rejected; callers that
     * need to write null must wrap the adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: SupabaseAuthSession?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("access_token")
        this.stringAdapter.toJson(writer, value_.accessToken)
        writer.name("refresh_token")
        this.stringAdapter.toJson(writer, value_.refreshToken)
        writer.name("expires_at")
        this.longAdapter.toJson(writer, value_.expiresAt)
        writer.name("user")
        this.supabaseUserAdapter.toJson(writer, value_.user)
        writer.endObject()
    }
}
