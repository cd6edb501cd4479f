/*
 * Reads and writes a SportsTeam as a JSON object with the optional string keys name and badge.
 * fromJson walks the object once, keeps each recognised value and clears one bit of mask0 per key
 * it meets. It then calls the constructor directly when both keys appeared, or else uses a cached
 * reflective constructor that receives the mask so absent parameters take their declared defaults.
 * toJson writes both keys in a fixed order.
 */
package com.pelmetec.player.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SportsTeamJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SportsTeam>() {
  /**
   * selectName returns the index of a matched name in this list, so the order here must match the
   * branch numbers in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "badge")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "name")

  @Volatile
  private var constructorRef: Constructor<SportsTeam>? = null

  /**
   * The capacity 32 is the exact length of GeneratedJsonAdapter(SportsTeam): 21 + 10 + 1
   * characters.
   */
  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("SportsTeam").append(')') }

  override fun fromJson(reader: JsonReader): SportsTeam {
    var name: String? = null
    var badge: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          badge = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // When only name is present, mask0 ends as 0xfffffffe; bit 1 is still set, so this test fails
    // and the reflective path gives badge its default.
    if (mask0 == 0xfffffffc.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return SportsTeam(
        name = name,
        badge = badge
      )
    }
    // The lookup happens once and is stored in the volatile field, so later calls on any thread
    // reuse the same Constructor.
    val localConstructor: Constructor<SportsTeam> = this.constructorRef ?:
        SportsTeam::class.java.getDeclaredConstructor(String::class.java,
        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    return localConstructor.newInstance(
      name,
      badge,
      mask0,
      null
    )
  }

  override fun toJson(writer: JsonWriter, value_: SportsTeam?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("badge")
    nullableStringAdapter.toJson(writer, value_.badge)
    writer.endObject()
  }
}
