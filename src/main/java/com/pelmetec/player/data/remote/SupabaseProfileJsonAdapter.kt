/*
 * Converts SupabaseProfile to and from JSON. fromJson matches keys in any order and skips unknown
 * ones. Only id is required, and the three nullable fields without defaults simply stay null when
 * absent. Because avatarUrl is the one defaulted parameter, its presence decides between the plain
 * constructor and the reflective defaults constructor. toJson writes all five keys in a fixed
 * order.
 */
package com.pelmetec.player.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class SupabaseProfileJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SupabaseProfile>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "primary_name", "email",
      "username", "avatar_url")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "primaryName")

  @Volatile
  private var constructorRef: Constructor<SupabaseProfile>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("SupabaseProfile").append(')') }

  override fun fromJson(reader: JsonReader): SupabaseProfile {
    var id: String? = null
    var primaryName: String? = null
    var email: String? = null
    var username: String? = null
    var avatarUrl: String? = null
    // Only bit 4, for avatarUrl, is ever cleared; the other bits stay set and are ignored for
    // parameters without defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null id throws unexpectedNull. For the nullable fields, a JSON null and a
        // missing key both leave null.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> primaryName = nullableStringAdapter.fromJson(reader)
        2 -> email = nullableStringAdapter.fromJson(reader)
        3 -> username = nullableStringAdapter.fromJson(reader)
        4 -> {
          avatarUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, when avatar_url is present, bit 4 is cleared, the mask becomes 0xffffffef and
    // the plain constructor runs. When it is absent, the mask stays -1 and the reflective path
    // applies the null default.
    if (mask0 == 0xffffffef.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return SupabaseProfile(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          primaryName = primaryName,
          email = email,
          username = username,
          avatarUrl = avatarUrl
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<SupabaseProfile> = this.constructorRef ?:
          SupabaseProfile::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // A missing id still throws missingProperty before the reflective call, and the final null
      // fills the marker parameter.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          primaryName,
          email,
          username,
          avatarUrl,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: SupabaseProfile?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("primary_name")
    nullableStringAdapter.toJson(writer, value_.primaryName)
    writer.name("email")
    nullableStringAdapter.toJson(writer, value_.email)
    writer.name("username")
    nullableStringAdapter.toJson(writer, value_.username)
    writer.name("avatar_url")
    // Null fields produce keys only if the writer serializes nulls.
    nullableStringAdapter.toJson(writer, value_.avatarUrl)
    writer.endObject()
  }
}
