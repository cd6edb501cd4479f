/*
 * Reads and writes SportsReplayCollectionPayload as JSON through Moshi. fromJson matches field
 * names against a three-entry option table and sends each value to a shared sub-adapter, then
 * builds the payload. toJson writes slug, title and matches in that order.
 */
package com.pelmetec.player.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class SportsReplayCollectionPayloadJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SportsReplayCollectionPayload>() {
    /**
     * The index of each name here must match the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("slug", "title", "matches")

    /**
     * One instance handles both the slug and title strings.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "slug")

    private val listOfSportsItemAdapter: JsonAdapter<List<SportsItem>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, SportsItem::class.java),
            emptySet(), "matches")

    override fun toString(): String = buildString(51) { append("GeneratedJsonAdapter(").append("SportsReplayCollectionPayload").append(')') }

    override fun fromJson(reader: JsonReader): SportsReplayCollectionPayload {
        var slug: String? = null
        var title: String? = null
        var matches: List<SportsItem>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown fields return -1 and are skipped together with their value. A repeated field
            // keeps the last value read.
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> slug = this.nullableStringAdapter.fromJson(reader)
                1 -> title = this.nullableStringAdapter.fromJson(reader)
                // An explicit null for matches throws unexpectedNull, while a missing matches
                // field becomes an empty list below.
                2 -> matches = this.listOfSportsItemAdapter.fromJson(reader) ?: throw Util.unexpectedNull("matches", "matches", reader)
            }
        }
        reader.endObject()
        // For example, {"title":"X"} gives a null slug, the title X and an empty matches list.
        return SportsReplayCollectionPayload(
            slug = slug,
            title = title,
            matches = matches ?: emptyList()
            )
    }

    override fun toJson(writer: JsonWriter, value_: SportsReplayCollectionPayload?) {
        // Null values are rejected here, so writing a null needs the nullSafe wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("slug")
        this.nullableStringAdapter.toJson(writer, value_.slug)
        writer.name("title")
        this.nullableStringAdapter.toJson(writer, value_.title)
        writer.name("matches")
        this.listOfSportsItemAdapter.toJson(writer, value_.matches)
        writer.endObject()
    }
}
