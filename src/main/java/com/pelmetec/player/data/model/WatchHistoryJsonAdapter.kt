/*
 * Converts JSON objects to and from WatchHistory through Moshi. fromJson reads fields by their
 * position in options, rejecting an explicit null for any non-nullable field while the read is in
 * progress and a missing required field once the object ends. Only id has a default, so mask
 * tracks just that one parameter and chooses between calling the constructor directly and calling
 * a cached reflective constructor that fills the default. toJson writes all nine fields in a fixed
 * order.
 */
package com.pelmetec.player.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class WatchHistoryJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<WatchHistory>() {
    /**
     * Positions in this list are the values selectName returns and the when branches in fromJson
     * match, so the order must stay aligned with them.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "id",
            "userId",
            "tmdbId",
            "mediaType",
            "title",
            "posterPath",
            "season",
            "episode",
            "watchedAt",
        )

    /**
     * Non-nullable adapter shared by id and tmdbId; fromJson still checks its result and throws on
     * null, as with every non-nullable field.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "userId")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "posterPath")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "season")

    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.java, emptySet(), "watchedAt")

    @Volatile
    private var constructorRef: Constructor<WatchHistory>? = null

    override fun toString(): String = buildString(34) { append("GeneratedJsonAdapter(").append("WatchHistory").append(')') }

    override fun fromJson(reader: JsonReader): WatchHistory {
        // Starts at 0 rather than null, so the id!! in the direct constructor call cannot fail,
        // and the reflective path always has a value to pass.
        var id: Int? = 0
        var userId: String? = null
        var tmdbId: Int? = null
        var mediaType: String? = null
        var title: String? = null
        var posterPath: String? = null
        var season: Int? = null
        var episode: Int? = null
        var watchedAt: Long? = null
        // Starts with every bit set; only bit 0, for id, is ever cleared.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit null id throws instead of falling back to the default, while a
                    // present value clears bit 0.
                    id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                // A null value throws here via unexpectedNull; an absent name leaves the local
                // null, and the missingProperty checks after the loop catch it.
                1 -> userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "userId", reader)
                2 -> tmdbId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tmdbId", "tmdbId", reader)
                3 -> mediaType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mediaType", "mediaType", reader)
                4 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
                // posterPath, season and episode accept both null and absence, staying null either
                // way.
                5 -> posterPath = nullableStringAdapter.fromJson(reader)
                6 -> season = nullableIntAdapter.fromJson(reader)
                7 -> episode = nullableIntAdapter.fromJson(reader)
                8 -> watchedAt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("watchedAt", "watchedAt", reader)
            }
        }
        reader.endObject()
        // 0xfffffffe is -1 with only bit 0 cleared, so it matches exactly when id was present; for
        // example, an object without id keeps mask at -1 and takes the reflective branch.
        if (mask == 0xfffffffe.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            return WatchHistory(
                id = id!!,
                userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
                tmdbId = tmdbId ?: throw Util.missingProperty("tmdbId", "tmdbId", reader),
                mediaType = mediaType ?: throw Util.missingProperty("mediaType", "mediaType", reader),
                title = title ?: throw Util.missingProperty("title", "title", reader),
                posterPath = posterPath,
                season = season,
                episode = episode,
                watchedAt = watchedAt ?: throw Util.missingProperty("watchedAt", "watchedAt", reader),
            )
        } else {
            // Primitive int for id and tmdbId, boxed Integer for season and episode and primitive
            // long for watchedAt, then the Int mask and the marker type; these must match
            // WatchHistory's constructor exactly.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<WatchHistory> =
                this.constructorRef ?: WatchHistory::class.java.getDeclaredConstructor(
                    Int::class.java,
                    String::class.java,
                    Int::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Long::class.java,
                    Int::class.java,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { this.constructorRef = it }
            // id is still the placeholder 0 here, and because bit 0 remains set the constructor
            // substitutes the declared default for it; the trailing null fills the marker
            // parameter.
            return localConstructor.newInstance(
                id,
                userId ?: throw Util.missingProperty("userId", "userId", reader),
                tmdbId ?: throw Util.missingProperty("tmdbId", "tmdbId", reader),
                mediaType ?: throw Util.missingProperty("mediaType", "mediaType", reader),
                title ?: throw Util.missingProperty("title", "title", reader),
                posterPath,
                season,
                episode,
                watchedAt ?: throw Util.missingProperty("watchedAt", "watchedAt", reader),
                mask,
                null,
            )
        }
    }

    /**
     * Null input throws rather than writing JSON null; callers need the nullSafe wrapper for
     * nullable values.
     */
    override fun toJson(writer: JsonWriter, value_: WatchHistory?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // id is always written, including the default 0, so reading the output back takes the
        // direct constructor path.
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("userId")
        stringAdapter.toJson(writer, value_.userId)
        writer.name("tmdbId")
        intAdapter.toJson(writer, value_.tmdbId)
        writer.name("mediaType")
        stringAdapter.toJson(writer, value_.mediaType)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("posterPath")
        nullableStringAdapter.toJson(writer, value_.posterPath)
        writer.name("season")
        nullableIntAdapter.toJson(writer, value_.season)
        writer.name("episode")
        nullableIntAdapter.toJson(writer, value_.episode)
        writer.name("watchedAt")
        longAdapter.toJson(writer, value_.watchedAt)
        writer.endObject()
    }
}
