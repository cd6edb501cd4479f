/*
 * Converts SportsMatchesResponse to and from JSON with Moshi. fromJson walks the object's fields,
 * matches each name against a fixed option table and hands the value to a typed sub-adapter, then
 * builds the model once the object is closed. toJson writes the six fields back in one fixed
 * order. The sub-adapters are looked up once from the Moshi instance when the adapter is built and
 * are reused on every call.
 */
package com.pelmetec.player.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class SportsMatchesResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SportsMatchesResponse>() {
    /**
     * The position of each name here is the index that selectName returns, so reordering these
     * names means the when branches in fromJson must change to match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "server",
            "servers", "data", "error", "detail")

    /**
     * This adapter uses the primitive boolean type, and a JSON null for success is turned into an
     * unexpectedNull error in fromJson instead of being stored.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "success")

    /**
     * One instance serves the server, error and detail fields.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "server")

    private val listOfSportsServerAdapter: JsonAdapter<List<SportsServer>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, SportsServer::class.java),
            emptySet(), "servers")

    private val nullableSportsMatchesPayloadAdapter: JsonAdapter<SportsMatchesPayload?> =
        moshi.adapter(SportsMatchesPayload::class.java, emptySet(), "data")

    override fun toString(): String = buildString(43) { append("GeneratedJsonAdapter(").append("SportsMatchesResponse").append(')') }

    override fun fromJson(reader: JsonReader): SportsMatchesResponse {
        // The locals stay null until their field is read, which lets the code tell an absent
        // success field from a present one.
        var success: Boolean? = null
        var server: String? = null
        var servers: List<SportsServer>? = null
        var data: SportsMatchesPayload? = null
        var error: String? = null
        var detail: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // An unknown name gives -1, and that branch skips the name and its value, so extra
            // fields in the JSON do not fail parsing. A repeated name simply overwrites the
            // earlier value.
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> success = this.booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success", "success", reader)
                1 -> server = this.nullableStringAdapter.fromJson(reader)
                // An explicit null for servers throws here, but a missing servers field is allowed
                // and falls back to an empty list when the object is built.
                2 -> servers = this.listOfSportsServerAdapter.fromJson(reader) ?: throw Util.unexpectedNull("servers", "servers", reader)
                3 -> data = this.nullableSportsMatchesPayloadAdapter.fromJson(reader)
                4 -> error = this.nullableStringAdapter.fromJson(reader)
                5 -> detail = this.nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // For example, {"success":true} gives success true, an empty servers list and null for
        // every other field, while {} throws missingProperty for success.
        return SportsMatchesResponse(
            success = success ?: throw Util.missingProperty("success", "success", reader),
            server = server,
            servers = servers ?: emptyList(),
            data = data,
            error = error,
            detail = detail
            )
    }

    override fun toJson(writer: JsonWriter, value_: SportsMatchesResponse?) {
        // Null cannot be written directly, so callers that need to write null must use the
        // nullSafe wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // The fields are written in the same order as the options table, whatever their values.
        writer.beginObject()
        writer.name("success")
        this.booleanAdapter.toJson(writer, value_.success)
        writer.name("server")
        this.nullableStringAdapter.toJson(writer, value_.server)
        writer.name("servers")
        this.listOfSportsServerAdapter.toJson(writer, value_.servers)
        writer.name("data")
        this.nullableSportsMatchesPayloadAdapter.toJson(writer, value_.data)
        writer.name("error")
        this.nullableStringAdapter.toJson(writer, value_.error)
        writer.name("detail")
        this.nullableStringAdapter.toJson(writer, value_.detail)
        writer.endObject()
    }
}
