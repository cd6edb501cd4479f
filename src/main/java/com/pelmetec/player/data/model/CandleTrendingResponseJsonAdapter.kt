/*
 * Converts CandleTrendingResponse to and from JSON with Moshi, reading only the results and items
 * keys, each as a nullable list of TrendingCandleItem, and skipping any others. Because both
 * properties have defaults, fromJson records in a two-bit mask which keys appeared. If both
 * appeared it calls the ordinary constructor; otherwise it calls the defaults-aware constructor,
 * found by reflection and cached in constructorRef, passing the mask. toJson writes both keys in
 * the same order.
 */
package com.pelmetec.player.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CandleTrendingResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CandleTrendingResponse>() {
    /**
     * Index 0 is results and index 1 is items, matching the branches of the when in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("results", "items")

    /**
     * One adapter serves both keys and is built for the parameterized type
     * List<TrendingCandleItem>.
     */
    private val nullableListOfTrendingCandleItemAdapter: JsonAdapter<List<TrendingCandleItem>?> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                TrendingCandleItem::class.java,
            ),
            emptySet(),
            "results",
        )

    override fun toString(): String = "GeneratedJsonAdapter(CandleTrendingResponse)"

    @Volatile
    private var constructorRef: Constructor<CandleTrendingResponse>? = null

    override fun fromJson(reader: JsonReader): CandleTrendingResponse? {
        var results: List<TrendingCandleItem>? = null
        var items: List<TrendingCandleItem>? = null
        // Bit 0 clears when results is read and bit 1 when items is read, even if the JSON value
        // is null.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    results = nullableListOfTrendingCandleItemAdapter.fromJson(reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    items = nullableListOfTrendingCandleItemAdapter.fromJson(reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffc means both bits were cleared. Example: JSON with only items leaves
        // 0xfffffffd, and because bit 0 is still set, results takes its declared default through
        // the reflective constructor.
        if (mask == 0xfffffffc.toInt()) {
            return CandleTrendingResponse(
                results = results,
                items = items,
            )
        } else {
            var ctor = this.constructorRef
            if (ctor == null) {
                // The parameters are the two List types, then the Int mask and the marker type.
                ctor = CandleTrendingResponse::class.java.getDeclaredConstructor(
                    List::class.java,
                    List::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                )
                constructorRef = ctor
            }
            // The final null fills the DefaultConstructorMarker slot.
            return ctor.newInstance(results, items, mask, null)
        }
    }

    /**
     * Always writes both keys. A null list goes through the nullable adapter, so whether it
     * appears in the output depends on the writer's serializeNulls setting.
     */
    override fun toJson(
        writer: JsonWriter,
        value: CandleTrendingResponse?,
    ) {
        if (value == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.",
            )
        }
        writer.beginObject()
        writer.name("results")
        nullableListOfTrendingCandleItemAdapter.toJson(writer, value.results)
        writer.name("items")
        nullableListOfTrendingCandleItemAdapter.toJson(
            writer, value.
            items,
        )
        writer.endObject()
    }
}
