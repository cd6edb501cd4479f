/*
 * Converts a season JSON object to TmdbSeason and back, sharing one int adapter across the three
 * number fields and one nullable string adapter across name and poster_path. fromJson collects
 * values into nullable locals as keys arrive, in any order, and builds the object after the
 * closing brace. The int fields must be present and non-null; the strings may be null or absent,
 * and either way the property ends up null.
 */
package com.pelmetec.player.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TmdbSeasonJsonAdapter(moshi: Moshi) : JsonAdapter<TmdbSeason>() {

    /**
     * selectName returns the position of the matched key here, 0 for "id" through 4 for
     * "poster_path", so reordering this list means renumbering the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "name",
        "season_number",
        "episode_count",
        "poster_path"
    )

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "name")

    override fun fromJson(reader: JsonReader): TmdbSeason {
        reader.beginObject()
        var id: Int? = null
        var name: String? = null
        var seasonNumber: Int? = null
        var episodeCount: Int? = null
        var posterPath: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)
                // No null check here: an explicit null stores null, the same result as leaving the
                // key out.
                1 -> name = nullableStringAdapter.fromJson(reader)
                2 -> seasonNumber = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("seasonNumber", "season_number", reader)
                3 -> episodeCount = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("episodeCount", "episode_count", reader)
                4 -> posterPath = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"id":1,"season_number":2} reaches this point with episodeCount still null,
        // so missingProperty is thrown for episode_count.
        return TmdbSeason(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            name = name,
            seasonNumber = seasonNumber
                ?: throw Util.missingProperty("seasonNumber", "season_number", reader),
            episodeCount = episodeCount ?: throw Util.missingProperty(
                "episodeCount",
                "episode_count",
                reader
            ),
            posterPath = posterPath
        )
    }

    override fun toJson(writer: JsonWriter, value_: TmdbSeason?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("name")
        // A null name or posterPath goes to the string adapter as null; whether that pair appears
        // in the output follows the writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("season_number")
        intAdapter.toJson(writer, value_.seasonNumber)
        writer.name("episode_count")
        intAdapter.toJson(writer, value_.episodeCount)
        writer.name("poster_path")
        nullableStringAdapter.toJson(writer, value_.posterPath)
        writer.endObject()
    }

    /**
     * 32 is the exact length: a 21-character prefix, the 10-character name and one parenthesis.
     */
    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("TmdbSeason").append(')')
    }
}
