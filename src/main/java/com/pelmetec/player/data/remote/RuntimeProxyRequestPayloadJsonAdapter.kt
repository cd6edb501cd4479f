/*
 * Converts RuntimeProxyRequestPayload to and from JSON objects with Moshi. The constructor builds
 * the field adapters once. fromJson reads keys in any order and records in a bit mask which keys
 * appeared. If all six appeared it calls the plain constructor; otherwise it calls the Kotlin
 * default-argument constructor through reflection, so absent fields take their declared defaults.
 * toJson writes all six keys in declaration order.
 */
package com.pelmetec.player.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RuntimeProxyRequestPayloadJsonAdapter(moshi: Moshi) :
    JsonAdapter<RuntimeProxyRequestPayload>() {
  /**
   * The order of this list fixes the indexes that selectName returns, from bucket at 0 to changes
   * at 5, and each index also picks the mask bit cleared below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("bucket", "itemKey", "item",
      "deletedAt", "knownRevision", "changes")

  /**
   * Shared by bucket and itemKey; an explicit JSON null for either makes fromJson throw instead of
   * falling back to the empty-string default.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "bucket")

  private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any?>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      Any::class.java), emptySet(), "item")

  /**
   * The boxed Long type lets a JSON null be read into the nullable deletedAt.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "deletedAt")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "knownRevision")

  private val nullableListOfRuntimeLibraryChangeAdapter: JsonAdapter<List<RuntimeLibraryChange>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      RuntimeLibraryChange::class.java), emptySet(), "changes")

  /**
   * Caches the reflective constructor; volatile so other threads see a stored value, and a race
   * only repeats the same lookup.
   */
  @Volatile
  private var constructorRef: Constructor<RuntimeProxyRequestPayload>? = null

  /**
   * 48 is the exact length of the text: 21 characters for the prefix, 26 for the class name and 1
   * for the parenthesis.
   */
  override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("RuntimeProxyRequestPayload").append(')') }

  override fun fromJson(reader: JsonReader): RuntimeProxyRequestPayload {
    var bucket: String? = null
    var itemKey: String? = null
    var item: Map<String, Any?>? = null
    var deletedAt: Long? = null
    var knownRevision: String? = null
    var changes: List<RuntimeLibraryChange>? = null
    // All bits start set, and each key read clears its own bit, so a bit still set marks a
    // parameter that was absent and must take its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          bucket = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bucket", "bucket",
              reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          itemKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("itemKey",
              "itemKey", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          item = nullableMapOfStringAnyAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          deletedAt = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          knownRevision = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          changes = nullableListOfRuntimeLibraryChangeAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This is -1 with bits 0 to 5 cleared, which means all six keys were present, so no defaults
    // and no reflection are needed.
    if (mask0 == 0xffffffc0.toInt()) {
        @Suppress("UNCHECKED_CAST") return RuntimeProxyRequestPayload(
        bucket = bucket as String,
        itemKey = itemKey as String,
        item = item,
        deletedAt = deletedAt,
        knownRevision = knownRevision,
        changes = changes
      )
    }
    // Example: if only bucket and item are present, bits 1, 3, 4 and 5 stay set, so the synthetic
    // constructor ignores the nulls passed for itemKey, deletedAt, knownRevision and changes and
    // uses their defaults.
    val localConstructor: Constructor<RuntimeProxyRequestPayload> =
        this.constructorRef ?:
        RuntimeProxyRequestPayload::class.java.getDeclaredConstructor(String::class.java,
            String::class.java, Map::class.java, Long::class.javaObjectType, String::class.java,
            List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    return localConstructor.newInstance(
        bucket,
        itemKey,
        item,
        deletedAt,
        knownRevision,
        changes,
        mask0,
        /* DefaultConstructorMarker */ null
    )
  }

  override fun toJson(writer: JsonWriter, value: RuntimeProxyRequestPayload?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("bucket")
    stringAdapter.toJson(writer, value.bucket)
    writer.name("itemKey")
    stringAdapter.toJson(writer, value.itemKey)
    writer.name("item")
    nullableMapOfStringAnyAdapter.toJson(writer, value.item)
    writer.name("deletedAt")
    nullableLongAdapter.toJson(writer, value.deletedAt)
    writer.name("knownRevision")
    nullableStringAdapter.toJson(writer, value.knownRevision)
    writer.name("changes")
    nullableListOfRuntimeLibraryChangeAdapter.toJson(writer, value.changes)
    writer.endObject()
  }
}
