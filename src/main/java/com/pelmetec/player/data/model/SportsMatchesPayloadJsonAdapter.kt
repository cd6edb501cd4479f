/*
 * Reads and writes a SportsMatchesPayload as a JSON object with two item lists, "live" and "all",
 * each decoded by one shared List<SportsItem> adapter that uses Moshi's adapter for SportsItem
 * elements. fromJson tracks in a bitmask which keys appeared. It calls the primary constructor
 * when both did, and otherwise the cached Kotlin defaults constructor, so missing lists become
 * empty.
 */
package com.pelmetec.player.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SportsMatchesPayloadJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SportsMatchesPayload>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "live",
        "all",
    )

    private val listOfSportsItemAdapter: JsonAdapter<List<SportsItem>> = moshi.adapter(Types.newParameterizedType(List::class.java, SportsItem::class.java), emptySet(), "live")

    @Volatile
    private var constructorRef: Constructor<SportsMatchesPayload>? = null

    override fun toString(): String = "GeneratedJsonAdapter(SportsMatchesPayload)".let { base ->
        val cap = base.length
        StringBuilder(cap).append(base).toString()
    }

    override fun fromJson(reader: JsonReader): SportsMatchesPayload {
        reader.beginObject()
        var live: List<SportsItem>? = null
        var allItems: List<SportsItem>? = null
        // Each cleared bit marks a defaulted property that was present in the JSON.
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A present but null list throws rather than falling back to the empty
                    // default; only an absent key gets the default.
                    live = listOfSportsItemAdapter.fromJson(reader) ?: throw Util.unexpectedNull("live", "live", reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    // The JSON key "all" fills the property allItems, which is why the error names
                    // both.
                    allItems = listOfSportsItemAdapter.fromJson(reader) ?: throw Util.unexpectedNull("allItems", "all", reader)
                    mask = mask and 2.inv()
                }
            }
        }
        reader.endObject()
        // -4 is -1 with bits 0 and 1 cleared: both keys appeared with non-null lists, so the casts
        // below cannot fail.
        if (mask == -4) {
            return SportsMatchesPayload(
                live = live as List<SportsItem>,
                allItems = allItems as List<SportsItem>,
            )
        } else {
            // Some defaulted properties were absent: go through the synthetic defaults constructor.
            val localConstructor: Constructor<SportsMatchesPayload> = this.constructorRef ?: SportsMatchesPayload::class.java.getDeclaredConstructor(List::class.java, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).apply {
                this@SportsMatchesPayloadJsonAdapter.constructorRef = this
            }
            // With only "live" present the mask is -2, so bit 1 stays set and allItems becomes the
            // empty list. With an empty object the mask stays -1 and both lists are empty.
            return localConstructor.newInstance(
                live,
                allItems,
                mask,
                null,
            )
        }
    }

    /**
     * Writes both keys every time; the lists have non-null types, so neither pair is dropped.
     */
    override fun toJson(writer: JsonWriter, value_: SportsMatchesPayload?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("live")
        listOfSportsItemAdapter.toJson(writer, value_.live)
        writer.name("all")
        listOfSportsItemAdapter.toJson(writer, value_.allItems)
        writer.endObject()
    }
}
