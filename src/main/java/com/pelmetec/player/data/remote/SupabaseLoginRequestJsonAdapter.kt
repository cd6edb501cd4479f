/*
 * Converts SupabaseLoginRequest to and from a JSON object with email and password keys, both
 * required. fromJson collects them in any order and skips unknown keys, then constructs the object
 * only after it closes. toJson writes both keys in a fixed order.
 */
package com.pelmetec.player.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class SupabaseLoginRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SupabaseLoginRequest>() {
  /**
   * selectName returns 0 for email and 1 for password, which matches the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("email", "password")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "email")

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("SupabaseLoginRequest").append(')') }

  override fun fromJson(reader: JsonReader): SupabaseLoginRequest {
    var email: String? = null
    var password: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> email = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("email", "email", reader)
        1 -> password = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("password", "password", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that is present with a JSON null throws unexpectedNull during reading, while a key
    // that never appeared throws missingProperty here. When a key is repeated, the last value
    // wins.
    return SupabaseLoginRequest(
        email = email ?: throw Util.missingProperty("email", "email", reader),
        password = password ?: throw Util.missingProperty("password", "password", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: SupabaseLoginRequest?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("email")
    stringAdapter.toJson(writer, value_.email)
    writer.name("password")
    stringAdapter.toJson(writer, value_.password)
    writer.endObject()
  }
}
