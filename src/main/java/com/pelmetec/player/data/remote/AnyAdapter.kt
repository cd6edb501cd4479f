/*
 * Maps arbitrary JSON onto plain Kotlin values and back, so values such as Map<String, Any?> can
 * pass through Moshi. Both directions recurse: objects become maps with string keys and arrays
 * become lists, while the leaves are strings, numbers, booleans or null. When reading, each number
 * is narrowed to Int, then to Long, before falling back to Double.
 */
package com.pelmetec.player.data.remote

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

/**
 * Moshi adapter for Any type values.
 * Provides proper serialization/deserialization for types like Map<String, Any?>.
 *
 * This adapter handles:
 * - Maps (JsonObject)
 * - Lists (JsonArray)
 * - Strings
 * - Numbers (Int, Long, Double, Float)
 * - Booleans
 * - Null values
 */
object AnyAdapter {
    @ToJson
    fun toJson(
        writer: JsonWriter,
        value: Any?,
    ) {
        when (value) {
            null -> writer.nullValue()
            is Map<*, *> -> {
                writer.beginObject()
                // Keys of any type are written through toString, so a key of 1 and a key of "1"
                // give the same name.
                value.forEach {
                        (k, v) ->
                    writer.name(k.toString())
                    toJson(writer, v)
                }
                writer.endObject()
            }
            is List<*> -> {
                writer.beginArray()
                value.forEach { toJson(writer, it) }
                writer.endArray()
            }
            is String -> writer.value(value)
            is Number ->
                when (value) {
                    is Int -> writer.value(value)
                    is Long -> writer.value(value)
                    is Double -> writer.value(value)
                    is Float -> writer.value(value)
                    else -> writer.value(value.toDouble())
                }
            is Boolean -> writer.value(value)
            else -> writer.value(value.toString())
        }
    }

    @FromJson
    fun fromJson(reader: JsonReader): Any? =
        when (reader.peek()) {
            JsonReader.Token.BEGIN_OBJECT -> {
                // mutableMapOf keeps insertion order, so keys come back in the order they
                // appeared; a repeated key keeps its last value.
                val map = mutableMapOf<String, Any?>()
                reader.beginObject()
                while (reader.hasNext()) {
                    val key = reader.nextName()
                    val value = fromJson(reader)
                    map[key] = value
                }
                reader.endObject()
                map
            }
            JsonReader.Token.BEGIN_ARRAY -> {
                val list = mutableListOf<Any?>()
                reader.beginArray()
                while (reader.hasNext()) {
                    list.add(fromJson(reader))
                }
                reader.endArray()
                list
            }
            JsonReader.Token.STRING -> reader.nextString()
            JsonReader.Token.NUMBER -> {
                // Example: 3.0 becomes Int 3. For 5e9 the Int check fails because toInt clamps it
                // to 2147483647, so it becomes Long 5000000000. 2.5 passes neither check and stays
                // a Double.
                val num = reader.nextDouble()
                if (num == num.toInt().toDouble()) num.toInt() else if (num == num.toLong().toDouble()) num.toLong() else num
            }
            JsonReader.Token.BOOLEAN -> reader.nextBoolean()
            JsonReader.Token.NULL -> reader.nextNull<Any?>()
            else -> {
                reader.skipValue()
                null
            }
        }
}
