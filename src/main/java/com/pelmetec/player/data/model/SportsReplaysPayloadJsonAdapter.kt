/*
 * Converts SportsReplaysPayload to and from a JSON object holding a single replays list, whose
 * elements go through a List<SportsItem> adapter from Moshi. fromJson skips unknown keys and
 * rejects a JSON null for replays. When replays is absent, it falls back to a cached
 * default-arguments constructor so that the class default applies. toJson always writes replays.
 */
package com.pelmetec.player.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SportsReplaysPayloadJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SportsReplaysPayload>() {
    private val options: JsonReader.Options = JsonReader.Options.of("replays")

    private val listOfSportsItemAdapter: JsonAdapter<List<SportsItem>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, SportsItem::class.java),
        emptySet(), "replays")

    // Cached synthetic constructor that applies Kotlin default values for absent fields
    @Volatile
    private var constructorRef: Constructor<SportsReplaysPayload>? = null

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("SportsReplaysPayload").append(')') }

    override fun fromJson(reader: JsonReader): SportsReplaysPayload {
        var replays: List<SportsItem>? = null
        // Bit 0 marks replays as absent, and it is cleared only after a non-null list has been
        // read.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    replays = listOfSportsItemAdapter.fromJson(reader)
                    if (replays == null) {
                        throw Util.unexpectedNull("replays", "replays", reader)
                    }
                    // Assigning instead of masking works because replays is the only field, and a
                    // repeated key just overwrites the earlier list.
                    mask = 0xfffffffe.toInt()
                }
            }
        }
        reader.endObject()
        // Example: {} leaves mask at -1, so the else branch passes null with mask -1, and the
        // constructor substitutes emptyList().
        return if (mask == 0xfffffffe.toInt()) {
            // The cast cannot fail, because reaching this branch means the null check in the loop
            // passed.
            SportsReplaysPayload(
                replays = replays as List<SportsItem>,
            )
        } else {
            // This constructor is looked up once and cached, and its int and marker parameters are
            // the mask and a null placeholder.
            val localConstructor: Constructor<SportsReplaysPayload> = this.constructorRef ?:
                SportsReplaysPayload::class.java.getDeclaredConstructor(List::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it }
            localConstructor.newInstance(
                replays,
                mask,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: SportsReplaysPayload?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("replays")
        listOfSportsItemAdapter.toJson(writer, value_.replays)
        writer.endObject()
    }
}
