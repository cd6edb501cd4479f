/*
 * Converts CheckSignupAvailabilityResponse to and from a JSON object with the keys email_exists
 * and username_exists. Both are required booleans, handled by one shared Boolean adapter. fromJson
 * skips unknown keys, fails at once on an explicit null, and fails after the object closes if
 * either key is absent. toJson writes both keys in that order.
 */
package com.pelmetec.player.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CheckSignupAvailabilityResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CheckSignupAvailabilityResponse>() {
    /**
     * The index order matches fromJson: email_exists is 0, username_exists is 1, and any other key
     * gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("email_exists", "username_exists")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "emailExists")

    /**
     * Capacity 53 is the length of "GeneratedJsonAdapter(CheckSignupAvailabilityResponse)".
     */
    override fun toString(): String = buildString(53) {
        append("GeneratedJsonAdapter(").append("CheckSignupAvailabilityResponse").append(')')
    }

    override fun fromJson(
        reader: JsonReader,
    ): CheckSignupAvailabilityResponse {
        var localEmailExists: Boolean? = null
        var localUsernameExists: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null here throws rather than being read as false.
                0 -> localEmailExists =
                    booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("emailExists", "email_exists", reader)

                1 -> localUsernameExists =
                    booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("usernameExists", "username_exists", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Neither field has a default, so a body of {"email_exists":true} fails here with
        // missingProperty for usernameExists.
        return CheckSignupAvailabilityResponse(
            emailExists =
                localEmailExists
                    ?: throw Util.missingProperty("emailExists", "email_exists", reader),
            usernameExists =
                localUsernameExists
                    ?: throw Util.missingProperty("usernameExists", "username_exists", reader),
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: CheckSignupAvailabilityResponse?,
    ) {
        // Callers that may pass null must wrap the adapter with nullSafe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("email_exists")
        booleanAdapter.toJson(writer, value_.emailExists)
        writer.name("username_exists")
        booleanAdapter.toJson(writer, value_.usernameExists)
        writer.endObject()
    }
}
