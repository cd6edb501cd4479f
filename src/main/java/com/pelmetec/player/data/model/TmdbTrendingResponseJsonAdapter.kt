/*
 * Maps the JSON object behind TmdbTrendingResponse to and from Kotlin, with the same shape as the
 * search response: one required "results" array, decoded element by element by a TmdbMedia list
 * adapter. Any other key is skipped with skipName and then skipValue, so extra fields never make
 * parsing fail.
 */
package com.pelmetec.player.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class TmdbTrendingResponseJsonAdapter(moshi: Moshi) : JsonAdapter<TmdbTrendingResponse>() {

    private val options: JsonReader.Options = JsonReader.Options.of("results")

    private val listOfTmdbMediaAdapter: JsonAdapter<List<TmdbMedia>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, TmdbMedia::class.java),
            emptySet(),
            "results"
        )

    override fun fromJson(reader: JsonReader): TmdbTrendingResponse {
        reader.beginObject()
        var results: List<TmdbMedia>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> results = listOfTmdbMediaAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("results", "results", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If "results" was absent, the local is still null here and missingProperty is thrown; an
        // explicit null has already failed inside the loop.
        return TmdbTrendingResponse(
            results = results ?: throw Util.missingProperty("results", "results", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: TmdbTrendingResponse?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("results")
        listOfTmdbMediaAdapter.toJson(writer, value_.results)
        writer.endObject()
    }

    /**
     * 42 is the exact length: a 21-character prefix, the 20-character name and one parenthesis.
     */
    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("TmdbTrendingResponse").append(')')
    }
}
