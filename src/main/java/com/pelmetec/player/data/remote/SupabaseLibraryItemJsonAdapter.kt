/*
 * Converts SupabaseLibraryItem to and from JSON. fromJson reads keys in any order, skips unknown
 * ones, and records in a bit mask which defaulted fields appeared. It then calls the plain
 * constructor, or, if any defaulted field was absent, reflectively calls the defaults constructor
 * with that mask. toJson writes the four keys in a fixed order.
 */
package com.pelmetec.player.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class SupabaseLibraryItemJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SupabaseLibraryItem>() {
  /**
   * The branch numbers below are indexes into this list, so the order matters.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "user_id",
      "bucket",
      "item_key",
      "payload",
      )

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "userId")

  private val nullableMapOfStringNullableAnyAdapter: JsonAdapter<Map<String, Any?>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      Any::class.java), emptySet(), "payload")

  @Volatile
  private var constructorRef: Constructor<SupabaseLibraryItem>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("SupabaseLibraryItem").append(')') }

  override fun fromJson(reader: JsonReader): SupabaseLibraryItem {
    var userId: String? = null
    var bucket: String? = null
    var itemKey: String? = null
    var payload: Map<String, Any?>? = null
    // Each constructor parameter has one bit, and all bits start set; a set bit means use the
    // default. Only bit 0 (userId) and bit 3 (payload) are ever cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          userId = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("userId", "user_id", reader)
          // A repeated key overwrites the earlier value, and an explicit JSON null for user_id
          // throws instead of falling back to the empty default.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> bucket = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("bucket", "bucket", reader)
        2 -> itemKey = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("itemKey", "item_key", reader)
        3 -> {
          // A JSON null is accepted and still clears bit 3, and any numbers inside the map come
          // back as Double.
          payload = nullableMapOfStringNullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // When both defaulted keys are present, bits 0 and 3 of -1 are cleared, giving 0xfffffff6.
    // userId is then non-null because bit 0 is cleared only after a non-null read.
    if (mask0 == 0xfffffff6.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return SupabaseLibraryItem(
          userId = userId!!,
          bucket = bucket ?: throw Util.missingProperty("bucket", "bucket", reader),
          itemKey = itemKey ?: throw Util.missingProperty("itemKey", "item_key", reader),
          payload = payload
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<SupabaseLibraryItem> = this.constructorRef ?:
          SupabaseLibraryItem::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, Map::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // If user_id was absent, bit 0 stays set, so the null userId becomes the empty-string
      // default. The trailing null fills the marker parameter.
      return localConstructor.newInstance(
          userId,
          bucket ?: throw Util.missingProperty("bucket", "bucket", reader),
          itemKey ?: throw Util.missingProperty("itemKey", "item_key", reader),
          payload,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: SupabaseLibraryItem?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("user_id")
    stringAdapter.toJson(writer, value_.userId)
    writer.name("bucket")
    stringAdapter.toJson(writer, value_.bucket)
    writer.name("item_key")
    stringAdapter.toJson(writer, value_.itemKey)
    writer.name("payload")
    // Whether a null payload produces a key or is dropped depends on the writer's serializeNulls
    // setting.
    nullableMapOfStringNullableAnyAdapter.toJson(writer, value_.payload)
    writer.endObject()
  }
}
