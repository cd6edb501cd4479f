/*
 * Converts SportsReplaysResponse to and from a JSON object with the keys success, data, error and
 * detail, using one Moshi sub-adapter per value type. fromJson skips unknown keys and requires a
 * non-null success. It tracks the absent optional keys in a mask that picks either the primary
 * constructor or a cached default-arguments constructor. toJson writes all four keys in a fixed
 * order.
 */
package com.pelmetec.player.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SportsReplaysResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SportsReplaysResponse>() {
    /**
     * The indices that selectName returns follow this order, and the when branches in fromJson
     * depend on it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "data", "error",
        "detail")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "success")

    private val nullableSportsReplaysPayloadAdapter: JsonAdapter<SportsReplaysPayload?> =
        moshi.adapter(SportsReplaysPayload::class.java, emptySet(), "data")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "error")

    // Cached synthetic constructor that applies Kotlin default values for absent fields
    @Volatile
    private var constructorRef: Constructor<SportsReplaysResponse>? = null

    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("SportsReplaysResponse").append(')') }

    override fun fromJson(reader: JsonReader): SportsReplaysResponse {
        var success: Boolean? = null
        var data: SportsReplaysPayload? = null
        var error: String? = null
        var detail: String? = null
        // Bits 1, 2 and 3 stand for data, error and detail and are cleared when their key appears;
        // bit 0 stays set.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // An unrecognised key and its entire value are skipped.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    success = booleanAdapter.fromJson(reader)
                    // An explicit null is rejected here, while an absent success is caught only
                    // after the loop, by missingProperty.
                    if (success == null) {
                        throw Util.unexpectedNull("success", "success", reader)
                    }
                }
                1 -> {
                    data = nullableSportsReplaysPayloadAdapter.fromJson(reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    error = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    detail = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffff7.toInt()
                }
            }
        }
        reader.endObject()
        // Example: {"success":true} leaves mask at -1, not 0xfffffff1, so the reflective path
        // runs. Because every default is null and the locals also start as null, both branches
        // yield the same field values.
        return if (mask == 0xfffffff1.toInt()) {
            SportsReplaysResponse(
                success = success ?: throw Util.missingProperty("success", "success", reader),
                data = data,
                error = error,
                detail = detail
            )
        } else {
            // The first call looks the constructor up and later calls reuse it; success is passed
            // as a primitive boolean, followed by the mask int and the marker.
            val localConstructor: Constructor<SportsReplaysResponse> =
                this.constructorRef ?:
                    SportsReplaysResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                    SportsReplaysPayload::class.java, String::class.java, String::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it }
            localConstructor.newInstance(
                success ?: throw Util.missingProperty("success", "success", reader),
                data,
                error,
                detail,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: SportsReplaysResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written even when their value is null, always in declaration order.
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("data")
        nullableSportsReplaysPayloadAdapter.toJson(writer, value_.data)
        writer.name("error")
        nullableStringAdapter.toJson(writer, value_.error)
        writer.name("detail")
        nullableStringAdapter.toJson(writer, value_.detail)
        writer.endObject()
    }
}
