/*
 * Converts SportsReplayCollectionResponse to and from a JSON object with the keys success, data,
 * error and detail, handing each value to a sub-adapter taken once from Moshi. fromJson reads the
 * keys in any order and skips unknown ones. It records in a bit mask which optional keys it saw,
 * then builds the object directly when all three appeared, or through a cached reflective
 * constructor that fills defaults for the absent ones. toJson writes all four keys in a fixed
 * order.
 */
package com.pelmetec.player.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SportsReplayCollectionResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SportsReplayCollectionResponse>() {
    /**
     * selectName returns the index of the matched name in this list, so this order must match the
     * when branches in fromJson (0 success, 1 data, 2 error, 3 detail).
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "data", "error",
        "detail")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "success")

    private val nullableSportsReplayCollectionPayloadAdapter:
            JsonAdapter<SportsReplayCollectionPayload?> =
        moshi.adapter(SportsReplayCollectionPayload::class.java, emptySet(), "data")

    /**
     * Shared by error and detail, since both are nullable strings.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "error")

    // Cached synthetic constructor that applies Kotlin default values for absent fields
    @Volatile
    private var constructorRef: Constructor<SportsReplayCollectionResponse>? = null

    override fun toString(): String = buildString(52) {
        append("GeneratedJsonAdapter(").append("SportsReplayCollectionResponse").append(')') }

    override fun fromJson(reader: JsonReader): SportsReplayCollectionResponse {
        var success: Boolean? = null
        var data: SportsReplayCollectionPayload? = null
        var error: String? = null
        var detail: String? = null
        // Each optional key owns one bit (bit 1 data, bit 2 error, bit 3 detail), and a set bit
        // means the key was absent; bit 0 for success is never cleared.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are dropped along with their whole value, so extra fields do
                    // not fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    success = booleanAdapter.fromJson(reader)
                    // This rejects an explicit JSON null for success, while a key that is missing
                    // entirely is rejected later by missingProperty.
                    if (success == null) {
                        throw Util.unexpectedNull("success", "success", reader)
                    }
                }
                1 -> {
                    data = nullableSportsReplayCollectionPayloadAdapter.fromJson(reader)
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
        // Example: with all three optional keys present, -1 and 0xfffffffd and 0xfffffffb and
        // 0xfffffff7 gives 0xfffffff1, so the primary constructor is used; any absent key leaves
        // its bit set and takes the else branch.
        return if (mask == 0xfffffff1.toInt()) {
            SportsReplayCollectionResponse(
                success = success ?: throw Util.missingProperty("success", "success", reader),
                data = data,
                error = error,
                detail = detail
            )
        } else {
            // This is looked up once and then reused, and the trailing int and marker parameters
            // select Kotlin's default-arguments constructor.
            val localConstructor: Constructor<SportsReplayCollectionResponse> =
                this.constructorRef ?:
                    SportsReplayCollectionResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                    SportsReplayCollectionPayload::class.java, String::class.java, String::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it }
            // The mask tells this constructor which arguments to replace with their declared
            // defaults, and the final null fills the marker slot.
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

    override fun toJson(writer: JsonWriter, value_: SportsReplayCollectionResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written, even a null one, and each value is passed straight to its adapter.
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("data")
        nullableSportsReplayCollectionPayloadAdapter.toJson(writer, value_.data)
        writer.name("error")
        nullableStringAdapter.toJson(writer, value_.error)
        writer.name("detail")
        nullableStringAdapter.toJson(writer, value_.detail)
        writer.endObject()
    }
}
