/*
 * Reads and writes the JSON object behind TmdbSearchResponse, handing the "results" array to a
 * list adapter that Moshi builds for TmdbMedia elements. fromJson walks the object once, keeps
 * only the "results" key and skips every other, then fails if that key never appeared or held
 * null; toJson writes that single key back.
 */
package com.pelmetec.player.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class TmdbSearchResponseJsonAdapter(moshi: Moshi) : JsonAdapter<TmdbSearchResponse>() {

    private val options: JsonReader.Options = JsonReader.Options.of("results")

    private val listOfTmdbMediaAdapter: JsonAdapter<List<TmdbMedia>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, TmdbMedia::class.java), emptySet(), "results")

    override fun fromJson(reader: JsonReader): TmdbSearchResponse {
        reader.beginObject()
        var results: List<TmdbMedia>? = null
        while (reader.hasNext()) {
            // selectName returns 0 for "results" and -1 for any other key; a repeated "results"
            // key overwrites the list read earlier.
            when (reader.selectName(options)) {
                0 -> results = listOfTmdbMediaAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("results", "results", reader)
                -1 -> {
                    // An unmatched key is left unread by selectName, so skipName consumes it and
                    // skipValue discards its value, nested content included.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return TmdbSearchResponse(
            results = results ?: throw Util.missingProperty("results", "results", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: TmdbSearchResponse?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("results")
        listOfTmdbMediaAdapter.toJson(writer, value_.results)
        writer.endObject()
    }

    /**
     * Capacity 40 is the exact length: a 21-character prefix, the 18-character type name and one
     * parenthesis.
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("TmdbSearchResponse").append(')')
    }
}
