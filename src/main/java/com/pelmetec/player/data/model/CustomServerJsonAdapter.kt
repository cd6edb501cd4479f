/*
 * Converts CustomServer to and from a JSON object with nine fixed keys, passing each value to one
 * shared String or Boolean adapter taken from the Moshi instance. Decoding collects fields into
 * locals, rejects explicit nulls, and records in a bit mask which of the two defaulted properties,
 * isEnabled and status, were seen. When both were seen it calls the constructor directly;
 * otherwise it calls the synthetic default-arguments constructor, found by reflection and cached
 * in constructorRef, so the class's own defaults fill the gaps. Encoding always writes all nine
 * keys.
 */
package com.pelmetec.player.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * JsonAdapter for [CustomServer].
 */
class CustomServerJsonAdapter(moshi: Moshi) : JsonAdapter<CustomServer>() {

    /**
     * The position of each name is the index selectName returns, so this order must match the when
     * branches in fromJson and the parameter order of CustomServer.
     */
    private val options = JsonReader.Options.of(
        "id",
        "name",
        "type",
        "quality",
        "language",
        "url",
        "isDefault",
        "isEnabled",
        "status",
    )

    /**
     * One String adapter serves all seven string properties, not only id.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    /**
     * Uses the primitive boolean type; both isDefault and isEnabled are read and written through
     * it.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "isDefault")

    @Volatile
    private var constructorRef: Constructor<CustomServer>? = null

    /**
     * Writes every property, defaults included, so output always has nine keys; a null value
     * throws, so nullable callers need nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: CustomServer?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id"); stringAdapter.toJson(writer, value.id)
        writer.name("name"); stringAdapter.toJson(writer, value.name)
        writer.name("type"); stringAdapter.toJson(writer, value.type)
        writer.name("quality"); stringAdapter.toJson(writer, value.quality)
        writer.name("language"); stringAdapter.toJson(writer, value.language)
        writer.name("url"); stringAdapter.toJson(writer, value.url)
        writer.name("isDefault"); booleanAdapter.toJson(writer, value.isDefault)
        writer.name("isEnabled"); booleanAdapter.toJson(writer, value.isEnabled)
        writer.name("status"); stringAdapter.toJson(writer, value.status)
        writer.endObject()
    }

    /**
     * A repeated key overwrites the earlier value, an unknown key is skipped, an explicit null
     * throws unexpectedNull, and a missing required key throws missingProperty only after the
     * whole object has been read.
     */
    override fun fromJson(reader: JsonReader): CustomServer {
        var id: String? = null
        var name: String? = null
        var type: String? = null
        var quality: String? = null
        var language: String? = null
        var url: String? = null
        var isDefault: Boolean? = null
        // False is only a placeholder: if the key is absent, bit 7 stays set and the constructor's
        // own default is used instead.
        var isEnabled = false
        var status: String? = null
        var mask = -1 // bits 7 and 8 are cleared when the defaulted isEnabled / status are present

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> { id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader) }
                1 -> { name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader) }
                2 -> { type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader) }
                3 -> { quality = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("quality", "quality", reader) }
                4 -> { language = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("language", "language", reader) }
                5 -> { url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader) }
                6 -> { isDefault = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isDefault", "isDefault", reader) }
                7 -> {
                    isEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isEnabled", "isEnabled", reader)
                    // 0b0_1000_0000 is 128, so clearing it turns -1 into -129, marking isEnabled
                    // as supplied.
                    mask = mask and 0b0_1000_0000.inv()
                }
                8 -> {
                    status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status", reader)
                    // 0b1_0000_0000 is 256; with isEnabled already seen, -129 becomes -385.
                    mask = mask and 0b1_0000_0000.inv()
                }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        // 0b1_1000_0000.inv() is -385, reached only when bits 7 and 8 are both cleared; with only
        // status present the mask is -257 and decoding falls through to the reflective path.
        if (mask == 0b1_1000_0000.inv()) {
            // status!! holds here because bit 8 is cleared only after status has been given a
            // non-null value.
            return CustomServer(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                type = type ?: throw Util.missingProperty("type", "type", reader),
                quality = quality ?: throw Util.missingProperty("quality", "quality", reader),
                language = language ?: throw Util.missingProperty("language", "language", reader),
                url = url ?: throw Util.missingProperty("url", "url", reader),
                isDefault = isDefault ?: throw Util.missingProperty("isDefault", "isDefault", reader),
                isEnabled = isEnabled,
                status = status!!,
            )
        }

        // A defaulted field was absent from the JSON — fall back to the data class's own
        // defaults via the synthetic default-arguments constructor.
        var ctor = constructorRef
        // Nine property types followed by the int mask and the constructor marker, which is the
        // shape of Kotlin's synthetic default-arguments constructor.
        if (ctor == null) {
            ctor = CustomServer::class.java.getDeclaredConstructor(
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType, String::class.java, Integer.TYPE,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            )
            constructorRef = ctor
        }
        // Required properties are still checked with missingProperty first; set bits in mask make
        // the constructor ignore the placeholder isEnabled or null status and use the defaults.
        return ctor.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            name ?: throw Util.missingProperty("name", "name", reader),
            type ?: throw Util.missingProperty("type", "type", reader),
            quality ?: throw Util.missingProperty("quality", "quality", reader),
            language ?: throw Util.missingProperty("language", "language", reader),
            url ?: throw Util.missingProperty("url", "url", reader),
            isDefault ?: throw Util.missingProperty("isDefault", "isDefault", reader),
            isEnabled,
            status,
            mask,
            null,
        )
    }

    override fun toString(): String = "GeneratedJsonAdapter(CustomServer)"
}
