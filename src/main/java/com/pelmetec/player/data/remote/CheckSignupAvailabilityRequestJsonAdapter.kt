/*
 * Converts CheckSignupAvailabilityRequest to and from a JSON object with the keys input_email and
 * input_username. Both are required strings, read and written through one shared String adapter.
 * fromJson ignores keys it does not know, fails at once on an explicit null, and fails after the
 * object closes if either key never appeared. toJson always writes both keys in that order.
 */
package com.pelmetec.player.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CheckSignupAvailabilityRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CheckSignupAvailabilityRequest>() {
    /**
     * Index 0 is input_email and index 1 is input_username, matching the branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("input_email", "input_username")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "inputEmail")

    /**
     * Capacity 52 is the length of "GeneratedJsonAdapter(CheckSignupAvailabilityRequest)".
     */
    override fun toString(): String = buildString(52) {
        append("GeneratedJsonAdapter(").append("CheckSignupAvailabilityRequest").append(')')
    }

    override fun fromJson(
        reader: JsonReader,
    ): CheckSignupAvailabilityRequest {
        var localInputEmail: String? = null
        var localInputUsername: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Errors name both the Kotlin property and the JSON key, so a null input_email
                // reports inputEmail and input_email.
                0 -> localInputEmail =
                    stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("inputEmail", "input_email", reader)

                1 -> localInputUsername =
                    stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("inputUsername", "input_username", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"input_email":"a"} reads without error but fails here with missingProperty for
        // inputUsername.
        return CheckSignupAvailabilityRequest(
            inputEmail =
                localInputEmail
                    ?: throw Util.missingProperty("inputEmail", "input_email", reader),
            inputUsername =
                localInputUsername
                    ?: throw Util.missingProperty("inputUsername", "input_username", reader),
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: CheckSignupAvailabilityRequest?,
    ) {
        // Callers that may pass null must wrap the adapter with nullSafe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("input_email")
        stringAdapter.toJson(writer, value_.inputEmail)
        writer.name("input_username")
        stringAdapter.toJson(writer, value_.inputUsername)
        writer.endObject()
    }
}
