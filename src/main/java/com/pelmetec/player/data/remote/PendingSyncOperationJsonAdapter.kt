/*
 * Converts PendingSyncOperation to and from a JSON object with Moshi, one field at a time. Reading
 * gathers each recognised name into a nullable local, skips unknown names, and builds the object
 * only after the closing brace, so required fields are checked once the whole object has been
 * read. Writing emits a name for all six fields in declaration order, passing payloadMap through
 * even when it is null.
 */
package com.pelmetec.player.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class PendingSyncOperationJsonAdapter(moshi: Moshi) : JsonAdapter<PendingSyncOperation>() {
    /**
     * Each name's position in this list is the case number matched in fromJson, so reordering it
     * without updating the when branches would put values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "kind", "bucket", "itemKey", "payloadMap", "timestamp")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    /**
     * The map's value type is Any, so payload values come back as whatever Moshi's built-in
     * adapters produce for raw JSON rather than typed objects.
     */
    private val nullableMapOfStringNullableAnyAdapter: JsonAdapter<Map<String, Any?>?> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java), emptySet(), "payloadMap")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "timestamp")

    override fun toString(): String = "GeneratedJsonAdapter(PendingSyncOperation)"

    override fun fromJson(reader: JsonReader): PendingSyncOperation {
        var id: String? = null
        var kind: String? = null
        var bucket: String? = null
        var itemKey: String? = null
        var payloadMap: Map<String, Any?>? = null
        var timestamp: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the option index, or -1 for a name not in options; such a name
            // and its value are both skipped, so extra keys never fail parsing.
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                // An explicit JSON null for a required field throws here at once, while a field
                // that is absent is caught only after endObject.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> kind = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("kind", "kind", reader)
                2 -> bucket = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bucket", "bucket", reader)
                3 -> itemKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("itemKey", "itemKey", reader)
                // payloadMap is the only field that tolerates null or absence; either case leaves
                // it null.
                4 -> payloadMap = nullableMapOfStringNullableAnyAdapter.fromJson(reader)
                5 -> timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp", "timestamp", reader)
            }
        }
        reader.endObject()
        // If a key appears twice, the last value read wins, since each branch simply overwrites
        // its local.
        return PendingSyncOperation(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            kind = kind ?: throw Util.missingProperty("kind", "kind", reader),
            bucket = bucket ?: throw Util.missingProperty("bucket", "bucket", reader),
            itemKey = itemKey ?: throw Util.missingProperty("itemKey", "itemKey", reader),
            payloadMap = payloadMap,
            timestamp = timestamp ?: throw Util.missingProperty("timestamp", "timestamp", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: PendingSyncOperation?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id"); stringAdapter.toJson(writer, value_.id)
        writer.name("kind"); stringAdapter.toJson(writer, value_.kind)
        writer.name("bucket"); stringAdapter.toJson(writer, value_.bucket)
        writer.name("itemKey"); stringAdapter.toJson(writer, value_.itemKey)
        writer.name("payloadMap"); nullableMapOfStringNullableAnyAdapter.toJson(writer, value_.payloadMap)
        writer.name("timestamp"); longAdapter.toJson(writer, value_.timestamp)
        writer.endObject()
    }
}
