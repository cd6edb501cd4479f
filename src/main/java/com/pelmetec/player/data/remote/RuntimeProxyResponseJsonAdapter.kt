/*
 * Converts RuntimeProxyResponse to and from JSON objects with Moshi. fromJson reads keys in any
 * order and clears a mask bit for each optional field it sees. The ok field has no default and is
 * checked for presence on both construction paths. When all five optional keys appeared the plain
 * constructor runs; otherwise a cached reflective default-argument constructor fills in the
 * missing ones. toJson writes all six keys.
 */
package com.pelmetec.player.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RuntimeProxyResponseJsonAdapter(moshi: Moshi) : JsonAdapter<RuntimeProxyResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("ok", "rows", "data", "error",
      "revision", "unchanged")

  /**
   * Shared by ok and unchanged; a JSON null for either one throws.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "ok")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "rows")

  private val listOfSupabaseLibraryItemAdapter:
      JsonAdapter<List<SupabaseLibraryItem>> = moshi.adapter(Types.newParameterizedType(List::class.java,
      SupabaseLibraryItem::class.java), emptySet(), "data")

  /**
   * Also used for revision, so both nullable strings accept a JSON null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "error")

  @Volatile
  private var constructorRef: Constructor<RuntimeProxyResponse>? = null

  /**
   * 42 is the exact length of the text: 21 characters for the prefix, 20 for the class name and 1
   * for the parenthesis.
   */
  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("RuntimeProxyResponse").append(')') }

  override fun fromJson(reader: JsonReader): RuntimeProxyResponse {
    var ok: Boolean? = null
    // rows and unchanged start at 0 and false rather than null because their reflective
    // constructor parameters are primitive and cannot take null, even when the mask says to use
    // the default.
    var rows: Int? = 0
    var data: List<SupabaseLibraryItem>? = null
    var error: String? = null
    var revision: String? = null
    var unchanged: Boolean? = false
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // No mask bit is cleared here because ok has no default, so bit 0 stays set in every mask.
        0 -> {
          ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
        }
        1 -> {
          rows = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rows", "rows", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // An explicit null for data throws, while a missing data key falls back to an empty
          // list.
          data = listOfSupabaseLibraryItemAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("data_", "data", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          error = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          revision = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          unchanged = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("unchanged",
              "unchanged", reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only bit 0 remains set, meaning all five optional keys were read; ok can still be missing,
    // so it is checked here.
    if (mask0 == 0xffffffc1.toInt()) {
        @Suppress("UNCHECKED_CAST") return RuntimeProxyResponse(
        ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
        rows = rows as Int,
        data = data as List<SupabaseLibraryItem>,
        error = error,
        revision = revision,
        unchanged = unchanged as Boolean
      )
    }
    // Example: {"ok":true,"rows":3} leaves bits 0, 2, 3, 4 and 5 set, so data, error, revision and
    // unchanged take their defaults. Bit 0 has no effect because ok has no default.
    val localConstructor: Constructor<RuntimeProxyResponse> = this.constructorRef ?:
        RuntimeProxyResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
            Int::class.javaPrimitiveType, List::class.java, String::class.java, String::class.java,
            Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(
        ok ?: throw Util.missingProperty("ok", "ok", reader),
        rows,
        data,
        error,
        revision,
        unchanged,
        mask0,
        /* DefaultConstructorMarker */ null
    )
  }

  override fun toJson(writer: JsonWriter, value: RuntimeProxyResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ok")
    booleanAdapter.toJson(writer, value.ok)
    writer.name("rows")
    intAdapter.toJson(writer, value.rows)
    writer.name("data")
    listOfSupabaseLibraryItemAdapter.toJson(writer, value.data)
    writer.name("error")
    nullableStringAdapter.toJson(writer, value.error)
    writer.name("revision")
    nullableStringAdapter.toJson(writer, value.revision)
    writer.name("unchanged")
    booleanAdapter.toJson(writer, value.unchanged)
    writer.endObject()
  }
}
