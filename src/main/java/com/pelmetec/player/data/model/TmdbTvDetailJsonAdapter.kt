/*
 * Converts TmdbTvDetail to and from JSON with Moshi's streaming reader and writer. The constructor
 * builds one delegate adapter per field type from the given Moshi instance, and fields of the same
 * type share a delegate. fromJson matches each key against a prebuilt options table and collects
 * values in locals. It builds the object only after the closing brace. toJson writes every field
 * in a fixed order. The required id and name are checked twice: once for an explicit null and once
 * for a missing key.
 */
package com.pelmetec.player.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class TmdbTvDetailJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TmdbTvDetail>() {
    /**
     * Order here must match the when branches in fromJson: selectName returns the matched key's
     * position, so "vote_average" yields 9, and it returns -1 for any key not listed.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "name",
        "overview",
        "poster_path",
        "backdrop_path",
        "first_air_date",
        "genres",
        "number_of_seasons",
        "number_of_episodes",
        "vote_average",
        "seasons",
        "credits",
        "recommendations",
        "similar",
    )

    /**
     * Used only for id; fromJson turns a null result into an unexpectedNull error.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType!!,
        emptySet(),
        "id",
    )

    /**
     * Non-null String delegate for name; fromJson treats a null result as an error.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "name",
    )

    /**
     * Shared by overview, posterPath, backdropPath and firstAirDate, which all accept null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "overview",
    )

    private val nullableListOfTmdbGenreAdapter: JsonAdapter<List<TmdbGenre>?> = moshi.adapter(
        Types.newParameterizedType(List::class.java, TmdbGenre::class.java),
        emptySet(),
        "genres",
    )

    /**
     * The boxed Int type lets a JSON null come through as null; numberOfSeasons and
     * numberOfEpisodes both use this delegate.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType,
        emptySet(),
        "numberOfSeasons",
    )

    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(
        Double::class.javaObjectType,
        emptySet(),
        "voteAverage",
    )

    private val nullableListOfTmdbSeasonAdapter: JsonAdapter<List<TmdbSeason>?> = moshi.adapter(
        Types.newParameterizedType(List::class.java, TmdbSeason::class.java),
        emptySet(),
        "seasons",
    )

    private val nullableTmdbCreditsAdapter: JsonAdapter<TmdbCredits?> = moshi.adapter(
        TmdbCredits::class.java,
        emptySet(),
        "credits",
    )

    /**
     * One instance serves both recommendations and similar, since they share a type.
     */
    private val nullableTmdbSearchResponseAdapter: JsonAdapter<TmdbSearchResponse?> = moshi.adapter(
        TmdbSearchResponse::class.java,
        emptySet(),
        "recommendations",
    )

    /**
     * Capacity 34 is the exact output length: "GeneratedJsonAdapter(" is 21 characters, plus 12
     * for the class name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("TmdbTvDetail").append(')')
    }

    override fun fromJson(reader: JsonReader): TmdbTvDetail {
        // Each field starts as null so that a key absent from the input can be detected after the
        // loop; for optional fields that null is passed through unchanged.
        var id: Int? = null
        var name: String? = null
        var overview: String? = null
        var posterPath: String? = null
        var backdropPath: String? = null
        var firstAirDate: String? = null
        var genres: List<TmdbGenre>? = null
        var numberOfSeasons: Int? = null
        var numberOfEpisodes: Int? = null
        var voteAverage: Double? = null
        var seasons: List<TmdbSeason>? = null
        var credits: TmdbCredits? = null
        var recommendations: TmdbSearchResponse? = null
        var similar: TmdbSearchResponse? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A key that appears twice overwrites the earlier value, so the last occurrence wins.
            when (reader.selectName(options)) {
                // An explicit JSON null for id fails here at once, before the rest of the object
                // is read.
                0 -> id = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> name = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("name", "name", reader)
                2 -> overview = nullableStringAdapter.fromJson(reader)
                3 -> posterPath = nullableStringAdapter.fromJson(reader)
                4 -> backdropPath = nullableStringAdapter.fromJson(reader)
                5 -> firstAirDate = nullableStringAdapter.fromJson(reader)
                6 -> genres = nullableListOfTmdbGenreAdapter.fromJson(reader)
                7 -> numberOfSeasons = nullableIntAdapter.fromJson(reader)
                8 -> numberOfEpisodes = nullableIntAdapter.fromJson(reader)
                9 -> voteAverage = nullableDoubleAdapter.fromJson(reader)
                10 -> seasons = nullableListOfTmdbSeasonAdapter.fromJson(reader)
                11 -> credits = nullableTmdbCreditsAdapter.fromJson(reader)
                12 -> recommendations = nullableTmdbSearchResponseAdapter.fromJson(reader)
                13 -> similar = nullableTmdbSearchResponseAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue discards the whole value, including nested objects or arrays, so
                    // the reader stays aligned on the next key.
                    reader.skipValue()
                }
            }
        }
        // The object is fully consumed before any missing-property check below can throw.
        reader.endObject()
        return TmdbTvDetail(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            name = name ?: throw Util.missingProperty("name", "name", reader),
            overview = overview,
            posterPath = posterPath,
            backdropPath = backdropPath,
            firstAirDate = firstAirDate,
            genres = genres,
            numberOfSeasons = numberOfSeasons,
            numberOfEpisodes = numberOfEpisodes,
            voteAverage = voteAverage,
            seasons = seasons,
            credits = credits,
            recommendations = recommendations,
            similar = similar,
        )
    }

    override fun toJson(writer: JsonWriter, value: TmdbTvDetail?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written, including optional ones whose value is null; whether those nulls
        // reach the output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("overview")
        nullableStringAdapter.toJson(writer, value.overview)
        writer.name("poster_path")
        nullableStringAdapter.toJson(writer, value.posterPath)
        writer.name("backdrop_path")
        nullableStringAdapter.toJson(writer, value.backdropPath)
        writer.name("first_air_date")
        nullableStringAdapter.toJson(writer, value.firstAirDate)
        writer.name("genres")
        nullableListOfTmdbGenreAdapter.toJson(writer, value.genres)
        writer.name("number_of_seasons")
        nullableIntAdapter.toJson(writer, value.numberOfSeasons)
        writer.name("number_of_episodes")
        nullableIntAdapter.toJson(writer, value.numberOfEpisodes)
        writer.name("vote_average")
        nullableDoubleAdapter.toJson(writer, value.voteAverage)
        writer.name("seasons")
        nullableListOfTmdbSeasonAdapter.toJson(writer, value.seasons)
        writer.name("credits")
        nullableTmdbCreditsAdapter.toJson(writer, value.credits)
        writer.name("recommendations")
        nullableTmdbSearchResponseAdapter.toJson(writer, value.recommendations)
        writer.name("similar")
        nullableTmdbSearchResponseAdapter.toJson(writer, value.similar)
        writer.endObject()
    }
}
