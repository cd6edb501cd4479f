/*
 * Converts SupabaseUser to and from a JSON object keyed "id" and "email". fromJson matches each
 * key by its index in options and reads values through one shared string adapter. It builds the
 * user only after endObject, so a missing or null field throws. toJson writes both keys in a fixed
 * order.
 */
package com.pelmetec.player.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SupabaseUserJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SupabaseUser>() {
  /**
   * Index 0 is "id" and 1 is "email"; selectName returns -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "email")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  public override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("SupabaseUser").append(')') }

  public override fun fromJson(reader: JsonReader): SupabaseUser {
    var id: String? = null
    var email: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for either field throws at once instead of leaving the variable null.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> email = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("email", "email", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are skipped together with their values, so extra fields in the payload
          // are tolerated.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return SupabaseUser(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        email = email ?: throw Util.missingProperty("email", "email", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: SupabaseUser?) {
    // A null value throws; callers needing null output must wrap the adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("email")
    stringAdapter.toJson(writer, value_.email)
    writer.endObject()
  }
}
