/*
 * Converts CandleTrackerEventRequest to and from JSON with Moshi, reading twelve known keys by
 * index and skipping any others. fromJson fills one local per key and rejects missing or null
 * values for the required fields. It also tracks in a bitmask which of the six defaulted fields
 * (type through first_air_date) appeared. When all six appeared it calls the ordinary constructor;
 * otherwise it calls the defaults-aware constructor through a reflectively found, cached
 * Constructor, passing the mask so absent fields take their declared defaults. toJson writes all
 * twelve keys back in the same order, including both the camelCase and snake_case image paths.
 */
package com.pelmetec.player.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CandleTrackerEventRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CandleTrackerEventRequest>() {
    /**
     * Key order fixes the indexes that selectName returns and that the when branches in fromJson
     * match, so adding or reordering a key means renumbering those branches. The camelCase keys
     * (posterPath) and snake_case keys (poster_path) are distinct keys feeding distinct
     * properties.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "event",
            "tmdbId",
            "mediaType",
            "title",
            "posterPath",
            "backdropPath",
            "type",
            "id",
            "poster_path",
            "backdrop_path",
            "release_date",
            "first_air_date",
        )

    /**
     * Shared by the four required string keys: event, mediaType, title and type.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "event",
        )

    /**
     * Looked up with the primitive int class and shared by tmdbId and id.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(
            Int::class.javaPrimitiveType!!,
            emptySet(),
            "tmdbId",
        )

    /**
     * Used for every optional string key: posterPath, backdropPath and the four snake_case keys.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "posterPath",
        )

    override fun toString(): String = "GeneratedJsonAdapter(CandleTrackerEventRequest)"

    @Volatile
    private var constructorRef: Constructor<CandleTrackerEventRequest>? = null

    /**
     * Reads one JSON object and throws if a required key is absent or its adapter yields null. A
     * repeated key overwrites the earlier value.
     */
    override fun fromJson(reader: JsonReader): CandleTrackerEventRequest? {
        var event: String? = null
        var tmdbId: Int? = null
        var mediaType: String? = null
        var title: String? = null
        var posterPath: String? = null
        var backdropPath: String? = null
        var type: String? = null
        // id starts at 0 rather than null because, when the key is absent, it is still passed to
        // newInstance for a primitive int parameter, which cannot take null. Its mask bit stays
        // set, so the constructor ignores this placeholder and uses the declared default.
        var id: Int? = 0
        var posterPath2: String? = null
        var backdropPath2: String? = null
        var releaseDate: String? = null
        var firstAirDate: String? = null
        // All bits start set, and reading one of the six defaulted keys clears its bit: type is
        // bit 6, id bit 7, poster_path bit 8, backdrop_path bit 9, release_date bit 10 and
        // first_air_date bit 11. A bit still set tells the defaults constructor to use that
        // parameter's declared default.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for an unknown key without
            // consuming that name.
            when (reader.selectName(options)) {
                0 -> {
                    event =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "event", "event",
                                reader,
                            )
                }
                1 -> {
                    tmdbId =
                        intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "tmdbId", "tmdbId",
                                reader,
                            )
                }
                2 -> {
                    mediaType =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "mediaType", "mediaType",
                                reader,
                            )
                }
                3 -> {
                    title =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "title", "title",
                                reader,
                            )
                }
                // These two optional keys clear no mask bit, and an absent key or an explicit null
                // both leave the value null.
                4 -> posterPath = nullableStringAdapter.fromJson(reader)
                5 -> backdropPath = nullableStringAdapter.fromJson(reader)
                6 -> {
                    type =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "type", "type",
                                reader,
                            )
                    // Clears bit 6 (0x40) to record that type was supplied.
                    mask = mask and 0xffffffbf.toInt()
                }
                7 -> {
                    id =
                        intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "id", "id",
                                reader,
                            )
                    // Clears bit 7 (0x80) to record that id was supplied.
                    mask = mask and 0xffffff7f.toInt()
                }
                // For the snake_case and date keys, an explicit JSON null still clears the bit, so
                // the constructor receives null instead of the declared default.
                8 -> {
                    posterPath2 = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffeff.toInt()
                }
                9 -> {
                    backdropPath2 = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffdff.toInt()
                }
                10 -> {
                    releaseDate = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffbff.toInt()
                }
                11 -> {
                    firstAirDate = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffff7ff.toInt()
                }
                -1 -> {
                    // An unknown key has its name skipped and then its whole value, including any
                    // nested object or array.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffff03f is -1 with bits 6–11 cleared, so equality means all six defaulted keys
        // appeared and the plain constructor can be used. Example: a body with type and id but no
        // image paths or dates leaves the mask at 0xffffff3f, which fails this test and takes the
        // reflective path.
        if (mask == 0xfffff03f.toInt()) {
            // The casts on type and id cannot fail here, because both keys were read and null was
            // rejected for each.
            return CandleTrackerEventRequest(
                event = event ?: throw Util.missingProperty("event", "event", reader),
                tmdbId = tmdbId ?: throw Util.missingProperty("tmdbId", "tmdbId", reader),
                mediaType = mediaType ?: throw Util.missingProperty("mediaType", "mediaType", reader),
                title = title ?: throw Util.missingProperty("title", "title", reader),
                posterPath = posterPath,
                backdropPath = backdropPath,
                type = type as String,
                id = id as Int,
                posterPathSnake = posterPath2,
                backdropPathSnake = backdropPath2,
                releaseDate = releaseDate,
                firstAirDate = firstAirDate,
            )
        } else {
            // The field is read once into a local. Two threads may both do the lookup, and
            // whichever stores last wins.
            var localConstructor = this.constructorRef
            if (localConstructor == null) {
                // The parameter list is the twelve property types in declaration order, then the
                // Int mask and the DefaultConstructorMarker that Kotlin appends to a constructor
                // with default arguments. It must match the class exactly, or
                // getDeclaredConstructor throws NoSuchMethodException.
                localConstructor =
                    CandleTrackerEventRequest::class.java.getDeclaredConstructor(
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER,
                    )
                this.constructorRef = localConstructor
            }
            // Required values are still checked here. Absent defaulted values go in as null, or 0
            // for id, and the mask tells the constructor to replace them with defaults. The
            // trailing null fills the marker slot.
            return localConstructor.newInstance(
                event ?: throw Util.missingProperty("event", "event", reader),
                tmdbId ?: throw Util.missingProperty("tmdbId", "tmdbId", reader),
                mediaType ?: throw
                Util.missingProperty("mediaType", "mediaType", reader),
                title ?: throw Util.missingProperty("title", "title", reader),
                posterPath,
                backdropPath,
                type,
                id,
                posterPath2,
                backdropPath2,
                releaseDate,
                firstAirDate,
                mask,
                /* DefaultConstructorMarker */ null,
            )
        }
    }

    /**
     * Writes every property under its key, in options order, and rejects a null value instead of
     * emitting JSON null. Nullable properties go through nullableStringAdapter, so whether their
     * null pairs appear depends on the writer's serializeNulls setting.
     */
    override fun toJson(
        writer: JsonWriter,
        value: CandleTrackerEventRequest?,
    ) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("event")
        stringAdapter.toJson(
            writer, value.
            event,
        )
        writer.name("tmdbId")
        intAdapter.toJson(
            writer, value.
            tmdbId,
        )
        writer.name("mediaType")
        stringAdapter.toJson(
            writer, value.
            mediaType,
        )
        writer.name("title")
        stringAdapter.toJson(
            writer, value.
            title,
        )
        writer.name("posterPath")
        nullableStringAdapter.toJson(
            writer, value.
            posterPath,
        )
        writer.name("backdropPath")
        nullableStringAdapter.toJson(
            writer, value.
            backdropPath,
        )
        writer.name("type")
        stringAdapter.toJson(
            writer, value.
            type,
        )
        writer.name("id")
        intAdapter.toJson(
            writer, value.
            id,
        )
        writer.name("poster_path")
        nullableStringAdapter.toJson(
            writer, value.
            posterPathSnake,
        )
        writer.name("backdrop_path")
        nullableStringAdapter.toJson(
            writer, value.
            backdropPathSnake,
        )
        writer.name("release_date")
        nullableStringAdapter.toJson(
            writer, value.
            releaseDate,
        )
        writer.name("first_air_date")
        nullableStringAdapter.toJson(
            writer, value.
            firstAirDate,
        )
        writer.endObject()
    }
}
