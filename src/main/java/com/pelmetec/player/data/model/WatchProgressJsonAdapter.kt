/*
 * Converts WatchProgress to and from JSON objects with Moshi. fromJson accepts names in any order
 * and matches each one against options by index. It collects the values in nullable locals and
 * records in mask which defaulted properties appeared. It then builds the object either with the
 * plain constructor or reflectively through Kotlin's defaults constructor. toJson writes all
 * thirteen properties in declaration order. The per-type adapters are resolved once from the Moshi
 * instance and serve both directions, and constructorRef is the only mutable state.
 */
package com.pelmetec.player.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class WatchProgressJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<WatchProgress>() {
  /**
   * Each name's position here is the index that selectName returns, so the when branches in
   * fromJson depend on this exact order; inserting a name shifts every later branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "userId", "tmdbId", "mediaType", "season", "episode",
      "progressSeconds", "durationSeconds", "percentage", "updatedAt", "title", "backdropPath", "posterPath")

  /**
   * Shared by id, userId and mediaType; fromJson treats a null result from it as an error, because
   * those fields are required.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

  /**
   * Primitive int adapter shared by tmdbId, season and episode.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "tmdbId")

  /**
   * Shared by progressSeconds, durationSeconds and updatedAt.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(),
      "progressSeconds")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
      emptySet(), "percentage")

  /**
   * Used only for title, backdropPath and posterPath, where a JSON null is kept as null rather
   * than rejected.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "title")

  @Volatile
  private var constructorRef: Constructor<WatchProgress>? = null

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("WatchProgress").append(')')
  }

  override fun fromJson(reader: JsonReader): WatchProgress {
      // Each property starts null, so after the loop null means the name never appeared; required
      // fields reject an explicit JSON null while it is being read.
      var id: String? = null
      var userId: String? = null
      var tmdbId: Int? = null
      var mediaType: String? = null
      var season: Int? = null
      var episode: Int? = null
      var progressSeconds: Long? = null
      var durationSeconds: Long? = null
      var percentage: Double? = null
      var updatedAt: Long? = null
      var title: String? = null
      var backdropPath: String? = null
      var posterPath: String? = null
      // All bits start set. Bits 10, 11 and 12 (0x400, 0x800, 0x1000) match the parameter
      // positions of title, backdropPath and posterPath, and each is cleared when its name is
      // read, so a bit that is still set means "use the default".
      var mask = -1
      reader.beginObject()
      while (reader.hasNext()) {
          // A repeated name is read again and overwrites the earlier value, so the last occurrence
          // wins.
          when (reader.selectName(options)) {
              -1 -> {
                  // Unknown name, skip it.
                  reader.skipName()
                  // Both the name and its value must be skipped to leave the reader positioned on
                  // the next name.
                  reader.skipValue()
              }
              0 -> {
                  // An explicit JSON null for a required field throws here, while an absent name
                  // is caught after the loop by missingProperty.
                  id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                      reader)
              }
              1 -> {
                  userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
                      "userId", reader)
              }
              2 -> {
                  tmdbId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tmdbId",
                      "tmdbId", reader)
              }
              3 -> {
                  mediaType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mediaType",
                      "mediaType", reader)
              }
              4 -> {
                  season = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("season",
                      "season", reader)
              }
              5 -> {
                  episode = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("episode",
                      "episode", reader)
              }
              6 -> {
                  progressSeconds = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("progressSeconds",
                      "progressSeconds", reader)
              }
              7 -> {
                  durationSeconds = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("durationSeconds",
                      "durationSeconds", reader)
              }
              8 -> {
                  percentage = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("percentage",
                      "percentage", reader)
              }
              9 -> {
                  updatedAt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("updatedAt",
                      "updatedAt", reader)
              }
              10 -> {
                  title = nullableStringAdapter.fromJson(reader)
                  // The bit is cleared even when the value read is null, which marks title as
                  // supplied, so the constructor receives that null instead of applying its
                  // default.
                  mask = mask and 0x400.inv()
              }
              11 -> {
                  backdropPath = nullableStringAdapter.fromJson(reader)
                  mask = mask and 0x800.inv()
              }
              12 -> {
                  posterPath = nullableStringAdapter.fromJson(reader)
                  mask = mask and 0x1000.inv()
              }
          }
      }
      reader.endObject()
      // 0xffffe3ff is -1 with bits 10 to 12 cleared, meaning all three optional names were
      // present. For example, JSON with title and posterPath but no backdropPath leaves 0x800 set,
      // giving 0xffffebff, so the reflective branch is taken.
      if (mask == 0xffffe3ff.toInt()) {
          // All parameters with defaults are set, invoke the constructor directly
          return WatchProgress(
              id = id ?: throw Util.missingProperty("id", "id", reader),
              userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
              tmdbId = tmdbId ?: throw Util.missingProperty("tmdbId", "tmdbId", reader),
              mediaType = mediaType ?: throw Util.missingProperty("mediaType", "mediaType", reader),
              season = season ?: throw Util.missingProperty("season", "season", reader),
              episode = episode ?: throw Util.missingProperty("episode", "episode", reader),
              progressSeconds = progressSeconds ?: throw Util.missingProperty("progressSeconds",
              "progressSeconds", reader),
              durationSeconds = durationSeconds ?: throw Util.missingProperty("durationSeconds",
              "durationSeconds", reader),
              percentage = percentage ?: throw Util.missingProperty("percentage", "percentage",
              reader),
              updatedAt = updatedAt ?: throw Util.missingProperty("updatedAt", "updatedAt", reader),
              title = title,
              backdropPath = backdropPath,
              posterPath = posterPath
          )
      } else {
          // Reflectively invoke the synthetic defaults constructor
          @Suppress("UNCHECKED_CAST")
          val localConstructor = this.constructorRef ?:
              WatchProgress::class.java.getDeclaredConstructor(String::class.java,
              String::class.java, Int::class.javaPrimitiveType, String::class.java,
              Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
              Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
              Double::class.javaPrimitiveType, Long::class.javaPrimitiveType, String::class.java,
              String::class.java, String::class.java, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
          // The mask lets the defaults constructor substitute the declared default, null, for each
          // parameter whose bit is still set, and the trailing null fills the marker parameter.
          // Required fields are checked here too, so a missing one throws missingProperty on
          // either branch.
          return localConstructor.newInstance(
              id ?: throw Util.missingProperty("id", "id", reader),
              userId ?: throw Util.missingProperty("userId", "userId", reader),
              tmdbId ?: throw Util.missingProperty("tmdbId", "tmdbId", reader),
              mediaType ?: throw Util.missingProperty("mediaType", "mediaType", reader),
              season ?: throw Util.missingProperty("season", "season", reader),
              episode ?: throw Util.missingProperty("episode", "episode", reader),
              progressSeconds ?: throw Util.missingProperty("progressSeconds", "progressSeconds",
              reader),
              durationSeconds ?: throw Util.missingProperty("durationSeconds", "durationSeconds",
              reader),
              percentage ?: throw Util.missingProperty("percentage", "percentage", reader),
              updatedAt ?: throw Util.missingProperty("updatedAt", "updatedAt", reader),
              title,
              backdropPath,
              posterPath,
              mask,
              null
          )
      }
  }

  /**
   * Writes the names in declaration order and rejects a null WatchProgress outright, so a nullable
   * value needs the nullSafe wrapper before it reaches this method.
   */
  override fun toJson(writer: JsonWriter, `value_`: WatchProgress?) {
      if (`value_` == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("id")
      stringAdapter.toJson(writer, `value_`.id)
      writer.name("userId")
      stringAdapter.toJson(writer, `value_`.userId)
      writer.name("tmdbId")
      intAdapter.toJson(writer, `value_`.tmdbId)
      writer.name("mediaType")
      stringAdapter.toJson(writer, `value_`.mediaType)
      writer.name("season")
      intAdapter.toJson(writer, `value_`.season)
      writer.name("episode")
      intAdapter.toJson(writer, `value_`.episode)
      writer.name("progressSeconds")
      longAdapter.toJson(writer, `value_`.progressSeconds)
      writer.name("durationSeconds")
      longAdapter.toJson(writer, `value_`.durationSeconds)
      writer.name("percentage")
      doubleAdapter.toJson(writer, `value_`.percentage)
      writer.name("updatedAt")
      longAdapter.toJson(writer, `value_`.updatedAt)
      // The optional strings go through the nullable adapter, so a null title, backdropPath or
      // posterPath is handed to the writer as null instead of causing a failure.
      writer.name("title")
      nullableStringAdapter.toJson(writer, `value_`.title)
      writer.name("backdropPath")
      nullableStringAdapter.toJson(writer, `value_`.backdropPath)
      writer.name("posterPath")
      nullableStringAdapter.toJson(writer, `value_`.posterPath)
      writer.endObject()
  }
}
