/*
 * Converts a refresh request between its Kotlin object and a JSON object whose single key is
 * refresh_token. Reading walks the object key by key, keeps the last refresh_token string seen,
 * skips every other key, and builds the request only after the object closes. Writing emits that
 * one key through the same string adapter.
 */
package com.pelmetec.player.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SupabaseRefreshRequestJsonAdapter(moshi: Moshi) : JsonAdapter<SupabaseRefreshRequest>() {

  /**
   * Name table for selectName: index 0 is refresh_token, and any other key yields -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("refresh_token")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "refreshToken")

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("SupabaseRefreshRequest").append(')')
  }

  override fun fromJson(reader: JsonReader): SupabaseRefreshRequest {
    var refreshToken: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A refresh_token that is present but null fails here; a repeated key overwrites the
        // earlier value, and a key that never appears fails only after endObject.
        0 -> refreshToken = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("refreshToken", "refresh_token", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return SupabaseRefreshRequest(
        refreshToken = refreshToken ?: throw Util.missingProperty("refreshToken", "refresh_token",
            reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: SupabaseRefreshRequest?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("refresh_token")
    stringAdapter.toJson(writer, value.refreshToken)
    writer.endObject()
  }
}
