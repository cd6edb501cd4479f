/*
 * Converts ServerReport to and from JSON in the pattern of Moshi codegen: nine keys map to nine
 * constructor parameters, read through Int, String, nullable Int and Long adapters. fromJson
 * gathers values into locals, and mask0 records whether id, the only defaulted property, appeared.
 * With id present the primary constructor is called; without it the synthetic default-arguments
 * constructor, cached in constructorRef, supplies the default. toJson writes all nine keys every
 * time, with season and episode written as JSON null when they are null.
 */
package com.pelmetec.player.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

class ServerReportJsonAdapter(moshi: Moshi) : JsonAdapter<ServerReport>() {
    /**
     * Index order here is what selectName returns and must match the when branches and the
     * constructor's parameter order.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("id", "tmdbId", "mediaType", "season", "episode", "serverId", "issueType",
            "message", "createdAt")

    /**
     * Shared by id and tmdbId; an explicit JSON null read through it is rejected by the checks in
     * fromJson.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, kotlin.collections.emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, kotlin.collections.emptySet(), "mediaType")

    /**
     * The boxed Integer type gives an adapter that reads and writes JSON null, which season and
     * episode need.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, kotlin.collections.emptySet(), "season")

    /**
     * createdAt is read as a Long, so values beyond the Int range are kept.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, kotlin.collections.emptySet(), "createdAt")

    @Volatile
    private var constructorRef: Constructor<ServerReport>? = null

    /**
     * The capacity 34 is the exact length of "GeneratedJsonAdapter(ServerReport)": 21 plus 12 plus
     * 1 characters.
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("ServerReport").append(')')
    }

    override fun fromJson(reader: JsonReader): ServerReport {
        // Starts at 0 rather than null; if the key is absent this value goes to the synthetic
        // constructor with bit 0 still set, so it is ignored there.
        var id: Int? = 0
        var tmdbId: Int? = null
        var mediaType: String? = null
        var season: Int? = null
        var episode: Int? = null
        var serverId: String? = null
        var issueType: String? = null
        var message: String? = null
        var createdAt: Long? = null
        // Bit 0 stands for id; -1 has every bit set, so id counts as missing until it is read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = intAdapter.fromJson(reader)
                    if (id == null) {
                        throw unexpectedNull("id", "id", reader)
                    }
                    // 0xfffffffe.toInt() is -2, so this clears only bit 0: -1 becomes -2.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    tmdbId = intAdapter.fromJson(reader)
                    if (tmdbId == null) {
                        throw unexpectedNull("tmdbId", "tmdbId", reader)
                    }
                }
                2 -> {
                    mediaType = stringAdapter.fromJson(reader)
                    if (mediaType == null) {
                        throw unexpectedNull("mediaType", "mediaType", reader)
                    }
                }
                // Season and episode accept an explicit JSON null and stay null when absent, so
                // neither ever raises an error.
                3 -> season = nullableIntAdapter.fromJson(reader)
                4 -> episode = nullableIntAdapter.fromJson(reader)
                5 -> {
                    serverId = stringAdapter.fromJson(reader)
                    if (serverId == null) {
                        throw unexpectedNull("serverId", "serverId", reader)
                    }
                }
                6 -> {
                    issueType = stringAdapter.fromJson(reader)
                    if (issueType == null) {
                        throw unexpectedNull("issueType", "issueType", reader)
                    }
                }
                7 -> {
                    message = stringAdapter.fromJson(reader)
                    if (message == null) {
                        throw unexpectedNull("message", "message", reader)
                    }
                }
                8 -> {
                    createdAt = longAdapter.fromJson(reader)
                    if (createdAt == null) {
                        throw unexpectedNull("createdAt", "createdAt", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // mask0 equals -2 only if an id key was read; any other value means the default must be
        // applied.
        if (mask0 == 0xfffffffe.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return ServerReport(
                id = id!!,
                tmdbId = tmdbId ?: throw missingProperty("tmdbId", "tmdbId", reader),
                mediaType = mediaType ?: throw missingProperty("mediaType", "mediaType", reader),
                season = season,
                episode = episode,
                serverId = serverId ?: throw missingProperty("serverId", "serverId", reader),
                issueType = issueType ?: throw missingProperty("issueType", "issueType", reader),
                message = message ?: throw missingProperty("message", "message", reader),
                createdAt = createdAt ?: throw missingProperty("createdAt", "createdAt", reader)
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<ServerReport> = this.constructorRef ?:
                ServerReport::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, String::class.java, Int::class.javaObjectType,
                    Int::class.javaObjectType, String::class.java, String::class.java, String::class.java,
                    Long::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // Bit 0 still set makes the constructor replace the placeholder id with the property
            // default; the other set bits belong to parameters without defaults.
            return localConstructor.newInstance(
                id,
                tmdbId ?: throw missingProperty("tmdbId", "tmdbId", reader),
                mediaType ?: throw missingProperty("mediaType", "mediaType", reader),
                season,
                episode,
                serverId ?: throw missingProperty("serverId", "serverId", reader),
                issueType ?: throw missingProperty("issueType", "issueType", reader),
                message ?: throw missingProperty("message", "message", reader),
                createdAt ?: throw missingProperty("createdAt", "createdAt", reader),
                mask0,
                null
            )
        }
    }

    /**
     * A null value throws, so nullable callers must wrap this adapter with nullSafe(); id is
     * written even when it equals its default.
     */
    override fun toJson(writer: JsonWriter, value: ServerReport?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("tmdbId")
        intAdapter.toJson(writer, value.tmdbId)
        writer.name("mediaType")
        stringAdapter.toJson(writer, value.mediaType)
        writer.name("season")
        // Writes JSON null for a null season rather than leaving the key out, so the output always
        // has nine keys.
        nullableIntAdapter.toJson(writer, value.season)
        writer.name("episode")
        nullableIntAdapter.toJson(writer, value.episode)
        writer.name("serverId")
        stringAdapter.toJson(writer, value.serverId)
        writer.name("issueType")
        stringAdapter.toJson(writer, value.issueType)
        writer.name("message")
        stringAdapter.toJson(writer, value.message)
        writer.name("createdAt")
        longAdapter.toJson(writer, value.createdAt)
        writer.endObject()
    }
}
