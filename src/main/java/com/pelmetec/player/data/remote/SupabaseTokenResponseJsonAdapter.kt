/*
 * Converts the token response, with the keys access_token, refresh_token and user, between JSON
 * and its Kotlin object. Reading fills each field by its index in the name table, skips unknown
 * keys and, after the object closes, requires all three fields to be present. Writing emits all
 * three keys in a fixed order. The user object is handed to the user adapter obtained from Moshi.
 */
package com.pelmetec.player.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SupabaseTokenResponseJsonAdapter(moshi: Moshi) : JsonAdapter<SupabaseTokenResponse>() {

  private val options: JsonReader.Options = JsonReader.Options.of("access_token", "refresh_token",
      "user")

  /**
   * One string adapter serves both token fields.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "accessToken")

  private val supabaseUserAdapter: JsonAdapter<SupabaseUser> =
      moshi.adapter(SupabaseUser::class.java, emptySet(), "user")

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("SupabaseTokenResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): SupabaseTokenResponse {
    var accessToken: String? = null
    var refreshToken: String? = null
    var user: SupabaseUser? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // The indexes follow the Options order: 0 is access_token, 1 is refresh_token and 2 is user;
      // reordering the table without changing these branches would swap fields.
      when (reader.selectName(options)) {
        0 -> accessToken = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("accessToken", "access_token", reader)
        1 -> refreshToken = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("refreshToken", "refresh_token", reader)
        // Each field rejects an explicit JSON null immediately, and the error names both the
        // Kotlin name and the JSON name.
        2 -> user = supabaseUserAdapter.fromJson(reader) ?: throw Util.unexpectedNull("user",
            "user", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared is reported here, after the whole object has been read.
    return SupabaseTokenResponse(
        accessToken = accessToken ?: throw Util.missingProperty("accessToken", "access_token",
            reader),
        refreshToken = refreshToken ?: throw Util.missingProperty("refreshToken", "refresh_token",
            reader),
        user = user ?: throw Util.missingProperty("user", "user", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: SupabaseTokenResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("access_token")
    stringAdapter.toJson(writer, value.accessToken)
    writer.name("refresh_token")
    stringAdapter.toJson(writer, value.refreshToken)
    writer.name("user")
    supabaseUserAdapter.toJson(writer, value.user)
    writer.endObject()
  }
}
