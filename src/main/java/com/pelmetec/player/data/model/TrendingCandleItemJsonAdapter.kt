/*
 * Converts JSON objects to and from TrendingCandleItem through Moshi, with every field nullable.
 * fromJson matches each name against options, reads the value with one of three shared adapters,
 * and clears a bit in mask for each parameter it saw whose branch tracks one. After the loop it
 * either calls the constructor directly, when every tracked parameter appeared, or calls the
 * cached reflective constructor with mask so the missing ones get their defaults. toJson writes
 * all seventeen names in a fixed order, keeping the camelCase and snake_case poster and backdrop
 * keys as separate properties.
 */
package com.pelmetec.player.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TrendingCandleItemJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TrendingCandleItem>() {
    /**
     * selectName returns a name's position in this list, and the when branches in fromJson are
     * keyed on those positions, so inserting or reordering a name shifts every later branch.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "id",
            "tmdbId",
            "mediaType",
            "type",
            "title",
            "posterPath",
            "poster_path",
            "backdropPath",
            "backdrop_path",
            "release_date",
            "first_air_date",
            "score",
            "watchCount30d",
            "rank",
            "year",
            "rating",
            "name",
        )

    /**
     * Shared by id, tmdbId and rank; the boxed Java type matches the nullable Int? these fields
     * hold.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "mediaType")

    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "score")

    @Volatile
    private var constructorRef: Constructor<TrendingCandleItem>? = null

    override fun toString(): String = buildString(40) { append("GeneratedJsonAdapter(").append("TrendingCandleItem").append(')') }

    override fun fromJson(reader: JsonReader): TrendingCandleItem {
        var id: Int? = null
        var tmdbId: Int? = null
        var mediaType: String? = null
        var type: String? = null
        var title: String? = null
        var posterPath: String? = null
        var poster_pathSnake: String? = null
        var backdropPath: String? = null
        var backdrop_pathSnake: String? = null
        var release_date: String? = null
        var first_air_date: String? = null
        var score: Double? = null
        var watchCount30d: Double? = null
        var rank: Int? = null
        var year: String? = null
        var rating: Double? = null
        var name: String? = null
        // All bits start set, meaning every parameter uses its default; a branch clears a bit only
        // when its name is present, even if the value is JSON null, so an explicit null replaces
        // the default.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Returns -1 for names not in options, which the first branch skips together with
            // their values.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> id = nullableIntAdapter.fromJson(reader)
                1 -> tmdbId = nullableIntAdapter.fromJson(reader)
                2 -> mediaType = nullableStringAdapter.fromJson(reader)
                3 -> {
                    type = nullableStringAdapter.fromJson(reader)
                    // Clears bit 3, the position of type among the constructor parameters
                    // (0xfffffff7 is -1 without 0x8).
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> title = nullableStringAdapter.fromJson(reader)
                5 -> posterPath = nullableStringAdapter.fromJson(reader)
                6 -> {
                    poster_pathSnake = nullableStringAdapter.fromJson(reader)
                    // Clears bit 6 for posterPathSnake; poster_path and posterPath are separate
                    // properties, so one never fills the other.
                    mask = mask and 0xffffffbf.toInt()
                }
                7 -> backdropPath = nullableStringAdapter.fromJson(reader)
                8 -> {
                    backdrop_pathSnake = nullableStringAdapter.fromJson(reader)
                    // Clears bit 8 for backdropPathSnake, the seventh parameter (index 8).
                    mask = mask and 0xfffffeff.toInt()
                }
                9 -> {
                    release_date = nullableStringAdapter.fromJson(reader)
                    // Clears bit 9 for releaseDate.
                    mask = mask and 0xfffffdff.toInt()
                }
                10 -> {
                    first_air_date = nullableStringAdapter.fromJson(reader)
                    // Clears bit 10 for firstAirDate.
                    mask = mask and 0xfffffbff.toInt()
                }
                11 -> score = nullableDoubleAdapter.fromJson(reader)
                12 -> {
                    watchCount30d = nullableDoubleAdapter.fromJson(reader)
                    // Clears bit 12 for watchCount30d; the value is read as a Double even though
                    // the name suggests a count.
                    mask = mask and 0xffffefff.toInt()
                }
                13 -> rank = nullableIntAdapter.fromJson(reader)
                14 -> year = nullableStringAdapter.fromJson(reader)
                15 -> rating = nullableDoubleAdapter.fromJson(reader)
                16 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    // Clears bit 16 for name, the last constructor parameter.
                    mask = mask and 0xfffeffff.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffee8b7 is -1 with 0x11748 cleared, i.e. bits 3, 6, 8, 9, 10, 12 and 16, so it
        // matches only when type, poster_path, backdrop_path, release_date, first_air_date,
        // watchCount30d and name were all present; JSON missing only name leaves bit 16 set and
        // takes the reflective path below.
        if (mask == 0xfffee8b7.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return TrendingCandleItem(
                id = id,
                tmdbId = tmdbId,
                mediaType = mediaType,
                type = type,
                title = title,
                posterPath = posterPath,
                posterPathSnake = poster_pathSnake,
                backdropPath = backdropPath,
                backdropPathSnake = backdrop_pathSnake,
                releaseDate = release_date,
                firstAirDate = first_air_date,
                score = score,
                watchCount30d = watchCount30d,
                rank = rank,
                year = year,
                rating = rating,
                name = name,
            )
        } else {
            // The parameter types list the seventeen properties in order, then an Int for the mask
            // and the marker type; any change to TrendingCandleItem's constructor must be mirrored
            // here, or getDeclaredConstructor throws NoSuchMethodException.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<TrendingCandleItem> =
                this.constructorRef ?: TrendingCandleItem::class.java.getDeclaredConstructor(
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Double::class.javaObjectType,
                    Double::class.javaObjectType,
                    Int::class.javaObjectType,
                    String::class.java,
                    Double::class.javaObjectType,
                    String::class.java,
                    Int::class.java,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { this.constructorRef = it }
            // Values for absent names are still null here, and the constructor replaces those
            // whose mask bit is still set with their defaults; the trailing null fills the marker
            // parameter.
            return localConstructor.newInstance(
                id,
                tmdbId,
                mediaType,
                type,
                title,
                posterPath,
                poster_pathSnake,
                backdropPath,
                backdrop_pathSnake,
                release_date,
                first_air_date,
                score,
                watchCount30d,
                rank,
                year,
                rating,
                name,
                mask,
                null,
            )
        }
    }

    /**
     * Only non-null items are accepted; callers writing a nullable value need the nullSafe
     * wrapper.
     */
    override fun toJson(writer: JsonWriter, value_: TrendingCandleItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Whether null fields appear in the output depends on the writer's serializeNulls setting,
        // since the adapters write them as JSON null values.
        writer.beginObject()
        writer.name("id")
        nullableIntAdapter.toJson(writer, value_.id)
        writer.name("tmdbId")
        nullableIntAdapter.toJson(writer, value_.tmdbId)
        writer.name("mediaType")
        nullableStringAdapter.toJson(writer, value_.mediaType)
        writer.name("type")
        nullableStringAdapter.toJson(writer, value_.type)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("posterPath")
        nullableStringAdapter.toJson(writer, value_.posterPath)
        // Both poster keys are written from their own properties, so a value read from JSON keeps
        // both variants on the way back out.
        writer.name("poster_path")
        nullableStringAdapter.toJson(writer, value_.posterPathSnake)
        writer.name("backdropPath")
        nullableStringAdapter.toJson(writer, value_.backdropPath)
        writer.name("backdrop_path")
        nullableStringAdapter.toJson(writer, value_.backdropPathSnake)
        writer.name("release_date")
        nullableStringAdapter.toJson(writer, value_.releaseDate)
        writer.name("first_air_date")
        nullableStringAdapter.toJson(writer, value_.firstAirDate)
        writer.name("score")
        nullableDoubleAdapter.toJson(writer, value_.score)
        writer.name("watchCount30d")
        nullableDoubleAdapter.toJson(writer, value_.watchCount30d)
        writer.name("rank")
        nullableIntAdapter.toJson(writer, value_.rank)
        writer.name("year")
        nullableStringAdapter.toJson(writer, value_.year)
        writer.name("rating")
        nullableDoubleAdapter.toJson(writer, value_.rating)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.endObject()
    }
}
