/*
 * Turns a JSON object into TmdbSeasonDetail and back. One int adapter serves both id and
 * season_number, and a list adapter reads the episodes array element by element with TmdbEpisode's
 * adapter. fromJson keeps each field as a nullable local until the object ends, so keys may come
 * in any order, and only then checks that all three appeared.
 */
package com.pelmetec.player.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class TmdbSeasonDetailJsonAdapter(moshi: Moshi) : JsonAdapter<TmdbSeasonDetail>() {

    /**
     * The positions 0 to 2 in this list are what selectName returns, so they must stay in step
     * with the when branches below.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("id", "season_number", "episodes")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "id")

    private val listOfTmdbEpisodeAdapter: JsonAdapter<List<TmdbEpisode>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, TmdbEpisode::class.java),
            emptySet(),
            "episodes"
        )

    override fun fromJson(reader: JsonReader): TmdbSeasonDetail {
        reader.beginObject()
        var id: Int? = null
        var seasonNumber: Int? = null
        var episodes: List<TmdbEpisode>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null for any of the three keys fails at once through unexpectedNull,
                // which names both the property and its JSON key.
                0 -> id = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> seasonNumber = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("seasonNumber", "season_number", reader)
                2 -> episodes = listOfTmdbEpisodeAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("episodes", "episodes", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared fails here instead; for example, an object with only "id" and
        // "episodes" throws missingProperty for season_number.
        return TmdbSeasonDetail(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            seasonNumber = seasonNumber
                ?: throw Util.missingProperty("seasonNumber", "season_number", reader),
            episodes = episodes ?: throw Util.missingProperty("episodes", "episodes", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: TmdbSeasonDetail?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("season_number")
        intAdapter.toJson(writer, value_.seasonNumber)
        writer.name("episodes")
        listOfTmdbEpisodeAdapter.toJson(writer, value_.episodes)
        writer.endObject()
    }

    /**
     * 38 is the exact length: a 21-character prefix, the 16-character name and one parenthesis.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("TmdbSeasonDetail").append(')')
    }
}
