/*
 * Converts one JSON object to a SportsItem and back, key by key, with Moshi's streaming reader and
 * writer. fromJson matches each key against a fixed name table and decodes its value with one of
 * six delegate adapters taken from the Moshi instance at construction. It also records in an int
 * bitmask which defaulted properties appeared. If all of them appeared it calls the primary
 * constructor directly; otherwise it calls the Kotlin defaults constructor, looked up once by
 * reflection and cached, so absent keys take the class defaults. toJson writes all thirty keys in
 * one fixed order.
 */
package com.pelmetec.player.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SportsItemJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SportsItem>() {
    /**
     * The position of each name is the index selectName returns in fromJson. For index 1 and above
     * it is also the mask bit that key clears (index i clears 1 shl i), so inserting or reordering
     * names means renumbering both the when branches and the mask constants.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "slug",
        "url",
        "title",
        "name",
        "category",
        "tournament",
        "tournamentName",
        "logo",
        "thumb",
        "poster",
        "banner",
        "fanart",
        "date",
        "live",
        "__live",
        "featured",
        "vip",
        "isevent",
        "replay",
        "kind",
        "collection",
        "collectionPage",
        "collectionSlug",
        "collectionTitle",
        "subtitle",
        "stage",
        "groupTag",
        "teams",
        "sources",
    )

    /**
     * The same String adapter serves both the required and the optional strings; fromJson itself
     * decides that a JSON null is an error only for id.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "slug")

    /**
     * Decodes date with no fixed type, so it holds whatever the JSON value is, for instance a
     * String for a quoted value or a Double for a number.
     */
    private val nullableAnyAdapter: JsonAdapter<Any> = moshi.adapter(Any::class.java, emptySet(), "date")

    /**
     * javaObjectType asks for boxed java.lang.Boolean, so a JSON null can be stored instead of
     * being rejected as it would be for a primitive.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "live")

    private val nullableSportsTeamsAdapter: JsonAdapter<SportsTeams> = moshi.adapter(SportsTeams::class.java, emptySet(), "teams")

    /**
     * Built from a parameterized List<SportsSource> type, so each element is decoded by the
     * adapter Moshi supplies for SportsSource.
     */
    private val listOfSportsSourceAdapter: JsonAdapter<List<SportsSource>> = moshi.adapter(Types.newParameterizedType(List::class.java, SportsSource::class.java), emptySet(), "sources")

    @Volatile
    private var constructorRef: Constructor<SportsItem>? = null

    /**
     * Builds the text "GeneratedJsonAdapter(SportsItem)" through a StringBuilder sized exactly to
     * it, so the result equals the literal.
     */
    override fun toString(): String = "GeneratedJsonAdapter(SportsItem)".let { base ->
        val cap = base.length
        StringBuilder(cap).append(base).toString()
    }

    /**
     * Expects the reader at the start of an object and leaves it just past that object's end. id
     * must be present and non-null, sources must not be null when present, and every other key may
     * be absent or null.
     */
    override fun fromJson(reader: JsonReader): SportsItem {
        reader.beginObject()
        var id: String? = null
        var slug: String? = null
        var url: String? = null
        var title: String? = null
        var name: String? = null
        var category: String? = null
        var tournament: String? = null
        var tournamentName: String? = null
        var logo: String? = null
        var thumb: String? = null
        var poster: String? = null
        var banner: String? = null
        var fanart: String? = null
        var date: Any? = null
        var live: Boolean? = null
        var liveNow: Boolean? = null
        var featured: Boolean? = null
        var vip: Boolean? = null
        var isevent: Boolean? = null
        var replay: Boolean? = null
        var kind: String? = null
        var collection: Boolean? = null
        var collectionPage: String? = null
        var collectionSlug: String? = null
        var collectionTitle: String? = null
        var subtitle: String? = null
        var stage: String? = null
        var groupTag: String? = null
        var teams: SportsTeams? = null
        var sources: List<SportsSource>? = null
        // Each cleared bit marks a defaulted property that was present in the JSON.
        var mask = -1
        // Keys may come in any order. A repeated key overwrites the earlier value and clears the
        // same bit again, which leaves the mask unchanged.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // id has no default, so it touches no mask bit and bit 0 stays set throughout.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> {
                    slug = nullableStringAdapter.fromJson(reader)
                    // Bit 1 cleared from -1 gives -3. The bit is cleared even when the JSON value
                    // is null, so an explicit null replaces the default, while an absent key keeps
                    // it.
                    mask = mask and 2.inv()
                }
                2 -> {
                    url = nullableStringAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }
                4 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask = mask and 16.inv()
                }
                5 -> {
                    category = nullableStringAdapter.fromJson(reader)
                    mask = mask and 32.inv()
                }
                6 -> {
                    tournament = nullableStringAdapter.fromJson(reader)
                    mask = mask and 64.inv()
                }
                7 -> {
                    tournamentName = nullableStringAdapter.fromJson(reader)
                    mask = mask and 128.inv()
                }
                8 -> {
                    logo = nullableStringAdapter.fromJson(reader)
                    mask = mask and 256.inv()
                }
                9 -> {
                    thumb = nullableStringAdapter.fromJson(reader)
                    mask = mask and 512.inv()
                }
                10 -> {
                    poster = nullableStringAdapter.fromJson(reader)
                    mask = mask and 1024.inv()
                }
                11 -> {
                    banner = nullableStringAdapter.fromJson(reader)
                    mask = mask and 2048.inv()
                }
                12 -> {
                    fanart = nullableStringAdapter.fromJson(reader)
                    mask = mask and 4096.inv()
                }
                13 -> {
                    date = nullableAnyAdapter.fromJson(reader)
                    mask = mask and 8192.inv()
                }
                14 -> {
                    live = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 16384.inv()
                }
                15 -> {
                    // The JSON key __live fills the property liveNow; toJson writes it back under
                    // the same key.
                    liveNow = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 32768.inv()
                }
                16 -> {
                    featured = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 65536.inv()
                }
                17 -> {
                    vip = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 131072.inv()
                }
                18 -> {
                    isevent = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 262144.inv()
                }
                19 -> {
                    replay = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 524288.inv()
                }
                20 -> {
                    kind = nullableStringAdapter.fromJson(reader)
                    mask = mask and 1048576.inv()
                }
                21 -> {
                    collection = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 2097152.inv()
                }
                22 -> {
                    collectionPage = nullableStringAdapter.fromJson(reader)
                    mask = mask and 4194304.inv()
                }
                23 -> {
                    collectionSlug = nullableStringAdapter.fromJson(reader)
                    mask = mask and 8388608.inv()
                }
                24 -> {
                    collectionTitle = nullableStringAdapter.fromJson(reader)
                    mask = mask and 16777216.inv()
                }
                25 -> {
                    subtitle = nullableStringAdapter.fromJson(reader)
                    mask = mask and 33554432.inv()
                }
                26 -> {
                    stage = nullableStringAdapter.fromJson(reader)
                    mask = mask and 67108864.inv()
                }
                27 -> {
                    groupTag = nullableStringAdapter.fromJson(reader)
                    mask = mask and 134217728.inv()
                }
                28 -> {
                    teams = nullableSportsTeamsAdapter.fromJson(reader)
                    mask = mask and 268435456.inv()
                }
                29 -> {
                    // A JSON null for sources throws, so once bit 29 is cleared, sources is known
                    // to be non-null.
                    sources = listOfSportsSourceAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sources", "sources", reader)
                    mask = mask and 536870912.inv()
                }
            }
        }
        reader.endObject()
        // -1073741823 is -1 with bits 1 through 29 cleared, that is -1 minus (2^30 - 2). It means
        // every defaulted key appeared, so all values are known and no reflection is needed.
        if (mask == -1073741823) {
            // The cast on sources cannot fail here: reaching this branch needs bit 29 cleared,
            // which only happens after a non-null list was read.
            return SportsItem(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                slug = slug,
                url = url,
                title = title,
                name = name,
                category = category,
                tournament = tournament,
                tournamentName = tournamentName,
                logo = logo,
                thumb = thumb,
                poster = poster,
                banner = banner,
                fanart = fanart,
                date = date,
                live = live,
                liveNow = liveNow,
                featured = featured,
                vip = vip,
                isevent = isevent,
                replay = replay,
                kind = kind,
                collection = collection,
                collectionPage = collectionPage,
                collectionSlug = collectionSlug,
                collectionTitle = collectionTitle,
                subtitle = subtitle,
                stage = stage,
                groupTag = groupTag,
                teams = teams,
                sources = sources as List<SportsSource>,
            )
        } else {
            // Some defaulted properties were absent: go through the synthetic defaults constructor.
            val localConstructor: Constructor<SportsItem> = this.constructorRef ?: SportsItem::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, Any::class.java, Boolean::class.javaObjectType, Boolean::class.javaObjectType, Boolean::class.javaObjectType, Boolean::class.javaObjectType, Boolean::class.javaObjectType, Boolean::class.javaObjectType, String::class.java, Boolean::class.javaObjectType, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, SportsTeams::class.java, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).apply {
                // The lookup above must list the thirty property types in declaration order, then
                // the int mask and the marker class, to match the synthetic constructor Kotlin
                // generates. Storing the result here lets later calls with missing keys skip
                // getDeclaredConstructor.
                this@SportsItemJsonAdapter.constructorRef = this
            }
            // Each bit still set in the mask makes the constructor use that property's default.
            // For JSON holding only id and title, the mask is -1 and 8.inv() = -9, so title comes
            // from the JSON and every other defaulted property, sources included, takes its
            // default. The trailing null fills the marker parameter.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                slug,
                url,
                title,
                name,
                category,
                tournament,
                tournamentName,
                logo,
                thumb,
                poster,
                banner,
                fanart,
                date,
                live,
                liveNow,
                featured,
                vip,
                isevent,
                replay,
                kind,
                collection,
                collectionPage,
                collectionSlug,
                collectionTitle,
                subtitle,
                stage,
                groupTag,
                teams,
                sources,
                mask,
                null,
            )
        }
    }

    /**
     * Always writes all thirty keys, in the same order as options, and rejects a null item.
     * Moshi's JsonWriter drops a name whose value is null unless serializeNulls is enabled on it.
     */
    override fun toJson(writer: JsonWriter, value_: SportsItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("slug")
        nullableStringAdapter.toJson(writer, value_.slug)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value_.url)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("category")
        nullableStringAdapter.toJson(writer, value_.category)
        writer.name("tournament")
        nullableStringAdapter.toJson(writer, value_.tournament)
        writer.name("tournamentName")
        nullableStringAdapter.toJson(writer, value_.tournamentName)
        writer.name("logo")
        nullableStringAdapter.toJson(writer, value_.logo)
        writer.name("thumb")
        nullableStringAdapter.toJson(writer, value_.thumb)
        writer.name("poster")
        nullableStringAdapter.toJson(writer, value_.poster)
        writer.name("banner")
        nullableStringAdapter.toJson(writer, value_.banner)
        writer.name("fanart")
        nullableStringAdapter.toJson(writer, value_.fanart)
        writer.name("date")
        nullableAnyAdapter.toJson(writer, value_.date)
        writer.name("live")
        nullableBooleanAdapter.toJson(writer, value_.live)
        writer.name("__live")
        nullableBooleanAdapter.toJson(writer, value_.liveNow)
        writer.name("featured")
        nullableBooleanAdapter.toJson(writer, value_.featured)
        writer.name("vip")
        nullableBooleanAdapter.toJson(writer, value_.vip)
        writer.name("isevent")
        nullableBooleanAdapter.toJson(writer, value_.isevent)
        writer.name("replay")
        nullableBooleanAdapter.toJson(writer, value_.replay)
        writer.name("kind")
        nullableStringAdapter.toJson(writer, value_.kind)
        writer.name("collection")
        nullableBooleanAdapter.toJson(writer, value_.collection)
        writer.name("collectionPage")
        nullableStringAdapter.toJson(writer, value_.collectionPage)
        writer.name("collectionSlug")
        nullableStringAdapter.toJson(writer, value_.collectionSlug)
        writer.name("collectionTitle")
        nullableStringAdapter.toJson(writer, value_.collectionTitle)
        writer.name("subtitle")
        nullableStringAdapter.toJson(writer, value_.subtitle)
        writer.name("stage")
        nullableStringAdapter.toJson(writer, value_.stage)
        writer.name("groupTag")
        nullableStringAdapter.toJson(writer, value_.groupTag)
        writer.name("teams")
        nullableSportsTeamsAdapter.toJson(writer, value_.teams)
        writer.name("sources")
        // When nulls are dropped, reading this output back leaves those keys absent, so fromJson
        // fills them with the class defaults rather than null.
        listOfSportsSourceAdapter.toJson(writer, value_.sources)
        writer.endObject()
    }
}
