/*
 * Reads and writes ResolveLoginEmailRequest as a one-key JSON object, mapping the Kotlin property
 * loginInput to the key login_input. fromJson skips every other key and requires login_input to be
 * present and non-null, while toJson writes exactly that one key.
 */
package com.pelmetec.player.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ResolveLoginEmailRequestJsonAdapter(moshi: Moshi) : JsonAdapter<ResolveLoginEmailRequest>() {
    /**
     * Matching uses the JSON name login_input, not the property name; loginInput appears only in
     * error messages.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("login_input")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "loginInput")

    override fun toString(): String = "GeneratedJsonAdapter(ResolveLoginEmailRequest)"

    override fun fromJson(reader: JsonReader): ResolveLoginEmailRequest {
        var loginInput: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                // If login_input appears twice, the later value wins; a null value throws here
                // rather than at the missing-property check.
                0 -> loginInput = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("loginInput", "login_input", reader)
            }
        }
        reader.endObject()
        // Reached only after the whole object is consumed, so a missing key is detected after
        // every other key has been skipped.
        return ResolveLoginEmailRequest(
            loginInput = loginInput ?: throw Util.missingProperty("loginInput", "login_input", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ResolveLoginEmailRequest?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("login_input")
        stringAdapter.toJson(writer, value_.loginInput)
        writer.endObject()
    }
}
