/*
 * Reads and writes a SportsTeams object whose home and away keys each hold a nested team. Each
 * team is read and written by the adapter Moshi supplies for SportsTeam, and a JSON null gives
 * null. fromJson clears bit 0 for home and bit 1 for away. It calls the constructor directly only
 * when both keys appeared, and otherwise passes the mask to the cached synthetic constructor so
 * each missing team falls back to its null default.
 */
package com.pelmetec.player.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SportsTeamsJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SportsTeams>() {
  private val options: JsonReader.Options = JsonReader.Options.of("home", "away")

  private val nullableSportsTeamAdapter: JsonAdapter<SportsTeam?> =
      moshi.adapter(SportsTeam::class.java, emptySet(), "home")

  @Volatile
  private var constructorRef: Constructor<SportsTeams>? = null

  /**
   * 33 is the length of GeneratedJsonAdapter(SportsTeams).
   */
  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("SportsTeams").append(')') }

  override fun fromJson(reader: JsonReader): SportsTeams {
    var home: SportsTeam? = null
    var away: SportsTeam? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          home = nullableSportsTeamAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          away = nullableSportsTeamAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipName must come before skipValue so the reader stays aligned on the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {"away":{}} leaves mask0 at 0xfffffffe, so home comes from its default through
    // the reflective path.
    if (mask0 == 0xfffffffc.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return SportsTeams(
        home = home,
        away = away
      )
    }
    // The parameter list is the data class's own parameters, then the Int mask and the marker
    // type; the trailing null passed below fills the marker slot.
    val localConstructor: Constructor<SportsTeams> = this.constructorRef ?:
        SportsTeams::class.java.getDeclaredConstructor(SportsTeam::class.java,
        SportsTeam::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    return localConstructor.newInstance(
      home,
      away,
      mask0,
      null
    )
  }

  /**
   * Both keys are always written, with null teams handed to the nullable adapter.
   */
  override fun toJson(writer: JsonWriter, value_: SportsTeams?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("home")
    nullableSportsTeamAdapter.toJson(writer, value_.home)
    writer.name("away")
    nullableSportsTeamAdapter.toJson(writer, value_.away)
    writer.endObject()
  }
}
