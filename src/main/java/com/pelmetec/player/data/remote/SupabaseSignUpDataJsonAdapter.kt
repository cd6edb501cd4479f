/*
 * Converts the sign-up data object, which holds just a name, to and from JSON under the key name.
 * Reading accepts keys in any order, drops unknown ones and requires name to be a non-null string.
 * Writing always emits exactly that one key.
 */
package com.pelmetec.player.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SupabaseSignUpDataJsonAdapter(moshi: Moshi) : JsonAdapter<SupabaseSignUpData>() {

  private val options: JsonReader.Options = JsonReader.Options.of("name")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("SupabaseSignUpData").append(')')
  }

  override fun fromJson(reader: JsonReader): SupabaseSignUpData {
    var name: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A null name is rejected at once, while a name that never appears is reported only after
        // the object closes, below.
        0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return SupabaseSignUpData(
        name = name ?: throw Util.missingProperty("name", "name", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: SupabaseSignUpData?) {
    // A null value cannot be written directly; callers that need that must use the nullSafe
    // wrapper.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.endObject()
  }
}
