/*
 * Reads and writes SportsWatchResponse as a flat JSON object of eight keys. success has no
 * default, so it is tracked only by being non-null and has no mask bit. The other seven keys clear
 * bits 1 to 7 of mask0 as they are read. After the object ends, fromJson throws if success never
 * appeared. It then uses the plain constructor when all seven defaulted keys were present, or else
 * the cached reflective constructor with the mask, so absent keys get their defaults. toJson
 * always emits all eight keys in declaration order.
 */
package com.pelmetec.player.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SportsWatchResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SportsWatchResponse>() {
  /**
   * Indexes 0 to 7 here match the branch numbers below and the mask bits each branch clears.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "server", "matchId",
      "pageTitle", "currentEmbedUrl", "sources", "error", "detail")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "success")

  /**
   * This one adapter serves all six nullable string fields.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "server")

  /**
   * Built from a parameterized List type so Moshi picks an adapter that reads a JSON array of
   * SportsSource elements.
   */
  private val listOfSportsSourceAdapter: JsonAdapter<List<SportsSource>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, SportsSource::class.java),
      emptySet(), "sources")

  @Volatile
  private var constructorRef: Constructor<SportsWatchResponse>? = null

  /**
   * 41 is the length of GeneratedJsonAdapter(SportsWatchResponse): 21 + 19 + 1.
   */
  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("SportsWatchResponse").append(')') }

  override fun fromJson(reader: JsonReader): SportsWatchResponse {
    // success is boxed so that null can mean the key was never seen.
    var success: Boolean? = null
    var server: String? = null
    var matchId: String? = null
    var pageTitle: String? = null
    var currentEmbedUrl: String? = null
    var sources: List<SportsSource>? = null
    var error: String? = null
    var detail: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for success is rejected here, while a missing key is caught only after the
          // object ends.
          success = booleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("success", "success", reader)
        }
        1 -> {
          server = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          matchId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          pageTitle = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          currentEmbedUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          // sources is non-nullable, so an explicit null throws, while an absent key leaves bit 5
          // set and the default empty list is used.
          sources = listOfSportsSourceAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("sources", "sources", reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          error = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          detail = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Bit 0 is never cleared, so full presence of the other seven keys gives 0xffffff01. Reaching
    // here also means sources was assigned a non-null list, which is why the cast below holds.
    // With only success and sources present, mask0 is 0xffffffdf and the other path runs.
    if (mask0 == 0xffffff01.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return SportsWatchResponse(
        success = success ?: throw Util.missingProperty("success", "success", reader),
        server = server,
        matchId = matchId,
        pageTitle = pageTitle,
        currentEmbedUrl = currentEmbedUrl,
        sources = sources as List<SportsSource>,
        error = error,
        detail = detail
      )
    }
    // Eight property types, then the Int mask and the marker class, make up the synthetic
    // constructor's signature.
    val localConstructor: Constructor<SportsWatchResponse> = this.constructorRef ?:
        SportsWatchResponse::class.java.getDeclaredConstructor(Boolean::class.java, String::class.java,
        String::class.java, String::class.java, String::class.java,
        List::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // An absent sources is passed as null, and its set bit 5 makes the constructor substitute the
    // empty list.
    return localConstructor.newInstance(
      success ?: throw Util.missingProperty("success", "success", reader),
      server,
      matchId,
      pageTitle,
      currentEmbedUrl,
      sources,
      error,
      detail,
      mask0,
      null
    )
  }

  override fun toJson(writer: JsonWriter, value_: SportsWatchResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Key order follows the options list, and null strings go through the nullable adapter.
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("server")
    nullableStringAdapter.toJson(writer, value_.server)
    writer.name("matchId")
    nullableStringAdapter.toJson(writer, value_.matchId)
    writer.name("pageTitle")
    nullableStringAdapter.toJson(writer, value_.pageTitle)
    writer.name("currentEmbedUrl")
    nullableStringAdapter.toJson(writer, value_.currentEmbedUrl)
    writer.name("sources")
    listOfSportsSourceAdapter.toJson(writer, value_.sources)
    writer.name("error")
    nullableStringAdapter.toJson(writer, value_.error)
    writer.name("detail")
    nullableStringAdapter.toJson(writer, value_.detail)
    writer.endObject()
  }
}
