/*
 * Converts a sign-up request to and from JSON with the keys email, password and options. Reading
 * collects the three values and records in a bit mask whether options appeared. Email and password
 * must be non-null strings, while options may be absent or null. After the object closes, the mask
 * decides between calling the constructor directly and calling Kotlin's defaults constructor
 * through reflection; that constructor is looked up once and then cached.
 */
package com.pelmetec.player.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("UNCHECKED_CAST", "DEPRECATION", "ArrayInDataClass", "REDUNDANT_PROJECTION",
    "RedundantExplicitType", "LocalVariableName", "RedundantVisibilityModifier")
class SupabaseSignUpRequestJsonAdapter(moshi: Moshi) : JsonAdapter<SupabaseSignUpRequest>() {

  private val options: JsonReader.Options = JsonReader.Options.of("email", "password", "options")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "email")

  private val nullableSupabaseSignUpOptionsAdapter: JsonAdapter<SupabaseSignUpOptions?> =
      moshi.adapter(SupabaseSignUpOptions::class.java, emptySet(), "options")

  public override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("SupabaseSignUpRequest").append(')')
  }

  /**
   * Cached on first use and volatile so that other threads see it; a race only repeats an
   * equivalent lookup.
   */
  @Volatile
  private var constructorRef: Constructor<SupabaseSignUpRequest>? = null

  override fun fromJson(reader: JsonReader): SupabaseSignUpRequest {
    var email: String? = null
    var password: String? = null
    var options: SupabaseSignUpOptions? = null
    // Starts with all bits set; clearing bit 2 (0x4) records that options was read, and only that
    // bit has meaning here.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> {
          email = stringAdapter.fromJson(reader)
          if (email == null) {
            throw Util.unexpectedNull("email", "email", reader)
          }
        }
        1 -> {
          password = stringAdapter.fromJson(reader)
          if (password == null) {
            throw Util.unexpectedNull("password", "password", reader)
          }
        }
        2 -> {
          options = nullableSupabaseSignUpOptionsAdapter.fromJson(reader)
          // The bit is cleared even when the JSON value is null, so an explicit null counts as
          // provided.
          mask0 = mask0 and 0x00000004.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: if options was read, -1 with bit 0x4 cleared gives 0xfffffffb, so the direct path
    // runs; without options the mask stays -1 and the reflective path runs.
    if (mask0 == 0xfffffffb.toInt()) {
      // All parameters with defaults are provided, invoke the constructor directly.
      return SupabaseSignUpRequest(
          email = email ?: throw Util.missingProperty("email", "email", reader),
          password = password ?: throw Util.missingProperty("password", "password", reader),
          options = options
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      @Suppress("UNCHECKED_CAST", "USELESS_CAST")
      val localConstructor: Constructor<SupabaseSignUpRequest> =
          this.constructorRef ?: SupabaseSignUpRequest::class.java.getDeclaredConstructor(
          String::class.java, String::class.java, SupabaseSignUpOptions::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { this.constructorRef = it }
      // Bit 2, still set in the mask, makes the defaults constructor use the declared default for
      // options; the trailing null fills the marker parameter.
      return localConstructor.newInstance(
          email ?: throw Util.missingProperty("email", "email", reader),
          password ?: throw Util.missingProperty("password", "password", reader),
          options,
          mask0,
          null
          )
    }
  }

  override fun toJson(writer: JsonWriter, value: SupabaseSignUpRequest?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("email")
    stringAdapter.toJson(writer, value.email)
    writer.name("password")
    stringAdapter.toJson(writer, value.password)
    writer.name("options")
    // With the writer's default settings, a null options value is left out of the output rather
    // than written as null.
    nullableSupabaseSignUpOptionsAdapter.toJson(writer, value.options)
    writer.endObject()
  }
}
