/*
 * Converts sign-up options, a JSON object whose only key, data, holds the nested sign-up data
 * object. The nested object is read and written by the data adapter obtained from Moshi, so its
 * own rules, such as a required name, apply inside it. This adapter only checks that data is
 * present and non-null, and it skips other keys.
 */
package com.pelmetec.player.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SupabaseSignUpOptionsJsonAdapter(moshi: Moshi) : JsonAdapter<SupabaseSignUpOptions>() {

  private val options: JsonReader.Options = JsonReader.Options.of("data")

  private val supabaseSignUpDataAdapter: JsonAdapter<SupabaseSignUpData> =
      moshi.adapter(SupabaseSignUpData::class.java, emptySet(), "data")

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("SupabaseSignUpOptions").append(')')
  }

  override fun fromJson(reader: JsonReader): SupabaseSignUpOptions {
    var `data`: SupabaseSignUpData? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> `data` = supabaseSignUpDataAdapter.fromJson(reader) ?: throw
            // Errors report the property as data_, while the JSON name stays data.
            Util.unexpectedNull("data_", "data", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return SupabaseSignUpOptions(
        `data` = `data` ?: throw Util.missingProperty("data_", "data", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: SupabaseSignUpOptions?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    supabaseSignUpDataAdapter.toJson(writer, value.`data`)
    writer.endObject()
  }
}
