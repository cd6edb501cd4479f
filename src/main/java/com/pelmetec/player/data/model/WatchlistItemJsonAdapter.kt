/*
 * Converts WatchlistItem to and from a JSON object with eight keys, reading each value through a
 * shared Moshi adapter for its type that is looked up once, when this adapter is built. fromJson
 * collects fields into nullable locals. It rejects an explicit null for a required field as soon
 * as it reads it, and rejects an absent required field only after the object is closed.
 * backdropPath is the one field tracked in a bit mask: when it was read the item is built
 * directly, otherwise a reflective constructor taking the mask is found, cached in constructorRef
 * and used so the class's own default for backdropPath applies. toJson writes all eight keys in a
 * fixed order.
 */
package com.pelmetec.player.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class WatchlistItemJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<WatchlistItem>() {
    /**
     * Key order fixes the index selectName returns, so it must match the branch numbers in
     * fromJson: "id" is 0 through "addedAt" at 7, and any other key gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "userId", "tmdbId", "mediaType", "title", "posterPath", "backdropPath", "addedAt")

    /**
     * Shared by id, userId, mediaType and title even though it is looked up under the name id.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "tmdbId")

    /**
     * Returns null for a JSON null instead of failing, which is what lets posterPath and
     * backdropPath hold null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "posterPath")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "addedAt")

    /**
     * Filled on the first fromJson that lacks backdropPath; volatile so a thread sees a reference
     * another thread stored, and two racing threads at worst each do the lookup once.
     */
    @Volatile
    private var constructorRef: Constructor<WatchlistItem>? = null

    /**
     * Capacity 35 is the exact length of "GeneratedJsonAdapter(WatchlistItem)": 21 + 13 + 1
     * characters.
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("WatchlistItem").append(')')
    }

    override fun fromJson(
        reader: JsonReader,
    ): WatchlistItem {
        // Locals stay null until their key is seen; a repeated key overwrites the earlier value.
        var localId: String? = null
        var localUserId: String? = null
        var localTmdbId: Int? = null
        var localMediaType: String? = null
        var localTitle: String? = null
        var localPosterPath: String? = null
        var localBackdropPath: String? = null
        var localAddedAt: Long? = null
        // All 32 bits start set, each meaning the constructor should use the default for that
        // parameter; only bit 6 (value 64), backdropPath's position, is ever cleared.
        var `_mask0` = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for a required field fails here with unexpectedNull,
                // before the rest of the object is read.
                0 -> localId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)

                1 -> localUserId =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "userId", reader)

                2 -> localTmdbId =
                    intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tmdbId", "tmdbId", reader)

                3 -> localMediaType =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mediaType", "mediaType", reader)

                4 -> localTitle =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)

                // posterPath has no mask bit, so when its key is absent it is simply passed on as
                // null.
                5 -> localPosterPath = nullableStringAdapter.fromJson(reader)

                6 -> {
                    localBackdropPath = nullableStringAdapter.fromJson(reader)
                    // Marks backdropPath as present, so its default value is not applied
                    `_mask0` = `_mask0` and -65
                }
                7 -> localAddedAt =
                    longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("addedAt", "addedAt", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // True only when backdropPath was read: -1 and -65 gives -65, since -65 has every bit set
        // except 64.
        if (`_mask0` == -65) {
            // Required fields that never appeared in the JSON throw missingProperty here, after
            // endObject.
            return WatchlistItem(
                id =
                    localId
                        ?: throw Util.missingProperty("id", "id", reader),
                userId =
                    localUserId
                        ?: throw Util.missingProperty("userId", "userId", reader),
                tmdbId =
                    localTmdbId
                        ?: throw Util.missingProperty("tmdbId", "tmdbId", reader),
                mediaType =
                    localMediaType
                        ?: throw Util.missingProperty("mediaType", "mediaType", reader),
                title =
                    localTitle
                        ?: throw Util.missingProperty("title", "title", reader),
                posterPath = localPosterPath,
                backdropPath = localBackdropPath,
                addedAt =
                    localAddedAt
                        ?: throw Util.missingProperty("addedAt", "addedAt", reader),
            )
        } else {
            // The parameters are the eight properties in declaration order, then the Int mask and
            // the marker type that sets this constructor apart from the primary one.
            val localConstructor =
                this.constructorRef ?:
                    WatchlistItem::class.java
                        .getDeclaredConstructor(String::class.java, String::class.java, Int::class.javaPrimitiveType, String::class.java, String::class.java, String::class.java, String::class.java, Long::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                        .apply {
                            this@WatchlistItemJsonAdapter.constructorRef = this
                        }
            // The mask, still -1 here, makes the constructor compute backdropPath's default; the
            // marker argument is passed as null.
            return localConstructor.newInstance(
                localId ?: throw Util.missingProperty("id", "id", reader),
                localUserId ?: throw Util.missingProperty("userId", "userId", reader),
                localTmdbId ?: throw Util.missingProperty("tmdbId", "tmdbId", reader),
                localMediaType ?: throw Util.missingProperty("mediaType", "mediaType", reader),
                localTitle ?: throw Util.missingProperty("title", "title", reader),
                localPosterPath,
                localBackdropPath,
                localAddedAt ?: throw Util.missingProperty("addedAt", "addedAt", reader),
                `_mask0`,
                null,
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value_: WatchlistItem?,
    ) {
        // Null items are not written here; callers must wrap the adapter with nullSafe to write a
        // JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("userId")
        stringAdapter.toJson(writer, value_.userId)
        writer.name("tmdbId")
        intAdapter.toJson(writer, value_.tmdbId)
        writer.name("mediaType")
        stringAdapter.toJson(writer, value_.mediaType)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        // Null posterPath and backdropPath are handed to the nullable adapter rather than skipped
        // by this code.
        writer.name("posterPath")
        nullableStringAdapter.toJson(writer, value_.posterPath)
        writer.name("backdropPath")
        nullableStringAdapter.toJson(writer, value_.backdropPath)
        writer.name("addedAt")
        longAdapter.toJson(writer, value_.addedAt)
        writer.endObject()
    }
}
