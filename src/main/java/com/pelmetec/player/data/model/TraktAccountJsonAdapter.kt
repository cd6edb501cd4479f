/*
 * Converts TraktAccount to and from a JSON object with seven fields: four strings and three longs.
 * fromJson reads keys in any order and matches each one by its position in the options list. It
 * gathers the values in nullable locals and skips unknown keys. It then rejects any key that is
 * present with a null value or is absent, before it builds the object. toJson writes all seven
 * keys in a fixed order, and both directions share the two delegate adapters created once from the
 * Moshi instance.
 */
package com.pelmetec.player.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Generated JsonAdapter for TraktAccount. All properties are required and non-null;
 * a null or missing value fails the parse.
 */
class TraktAccountJsonAdapter(moshi: Moshi) : JsonAdapter<TraktAccount>() {
    /**
     * selectName returns each name's index in this list, so the when branches 0 to 6 must stay in
     * the same order; for example "expiresAt" at index 4 fills expiresAt.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "userId", "traktUsername", "accessToken", "refreshToken", "expiresAt", "createdAt", "updatedAt"
    )
    /**
     * One shared String adapter serves all four string fields.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "userId")
    /**
     * Long.TYPE is the primitive long type, and this one adapter serves the three timestamp
     * fields.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(java.lang.Long.TYPE, emptySet(), "expiresAt")

    override fun toString(): String = "GeneratedJsonAdapter(TraktAccount)"

    override fun fromJson(reader: JsonReader): TraktAccount {
        reader.beginObject()

        // Each local starts null, so after the loop a null means the key never appeared; a present
        // null is already rejected inside the loop, and a repeated key simply overwrites the
        // earlier value.
        var id: String? = null
        var traktUsername: String? = null
        var accessToken: String? = null
        var refreshToken: String? = null
        var expiresAt: Long? = null
        var createdAt: Long? = null
        var updatedAt: Long? = null

        while (reader.hasNext()) {
            // selectName returns -1 for any name not in options, which falls to the skip branch.
            when (reader.selectName(options)) {
                0 -> {
                    id = stringAdapter.fromJson(reader)
                    if (id == null) throw Util.unexpectedNull("userId", "userId", reader)
                }
                1 -> {
                    traktUsername = stringAdapter.fromJson(reader)
                    if (traktUsername == null) throw Util.unexpectedNull("traktUsername", "traktUsername", reader)
                }
                2 -> {
                    accessToken = stringAdapter.fromJson(reader)
                    if (accessToken == null) throw Util.unexpectedNull("accessToken", "accessToken", reader)
                }
                3 -> {
                    refreshToken = stringAdapter.fromJson(reader)
                    if (refreshToken == null) throw Util.unexpectedNull("refreshToken", "refreshToken", reader)
                }
                4 -> {
                    expiresAt = longAdapter.fromJson(reader)
                    if (expiresAt == null) throw Util.unexpectedNull("expiresAt", "expiresAt", reader)
                }
                5 -> {
                    createdAt = longAdapter.fromJson(reader)
                    if (createdAt == null) throw Util.unexpectedNull("createdAt", "createdAt", reader)
                }
                6 -> {
                    updatedAt = longAdapter.fromJson(reader)
                    if (updatedAt == null) throw Util.unexpectedNull("updatedAt", "updatedAt", reader)
                }
                -1 -> {
                    // Skipping both the name and its value leaves the reader at the next key, so
                    // unknown fields are ignored instead of breaking the loop.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // The local id holds the JSON key "userId", so errors report that name; missingProperty is
        // kept separate from the unexpectedNull thrown for explicit nulls.
        if (id == null) throw Util.missingProperty("userId", "userId", reader)
        if (traktUsername == null) throw Util.missingProperty("traktUsername", "traktUsername", reader)
        if (accessToken == null) throw Util.missingProperty("accessToken", "accessToken", reader)
        if (refreshToken == null) throw Util.missingProperty("refreshToken", "refreshToken", reader)
        if (expiresAt == null) throw Util.missingProperty("expiresAt", "expiresAt", reader)
        if (createdAt == null) throw Util.missingProperty("createdAt", "createdAt", reader)
        if (updatedAt == null) throw Util.missingProperty("updatedAt", "updatedAt", reader)

        return TraktAccount(
            userId = id,
            traktUsername = traktUsername,
            accessToken = accessToken,
            refreshToken = refreshToken,
            expiresAt = expiresAt,
            createdAt = createdAt,
            updatedAt = updatedAt
        )
    }

    override fun toJson(writer: JsonWriter, value: TraktAccount?) {
        // A null TraktAccount throws here; callers that need null output must use the nullSafe
        // wrapper.
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("userId")
        stringAdapter.toJson(writer, value.userId)
        writer.name("traktUsername")
        stringAdapter.toJson(writer, value.traktUsername)
        writer.name("accessToken")
        stringAdapter.toJson(writer, value.accessToken)
        writer.name("refreshToken")
        stringAdapter.toJson(writer, value.refreshToken)
        writer.name("expiresAt")
        longAdapter.toJson(writer, value.expiresAt)
        writer.name("createdAt")
        longAdapter.toJson(writer, value.createdAt)
        writer.name("updatedAt")
        longAdapter.toJson(writer, value.updatedAt)
        writer.endObject()
    }

}
