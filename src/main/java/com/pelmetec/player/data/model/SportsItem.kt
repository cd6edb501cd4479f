/*
 * Models one sports listing entry decoded by Moshi. Computed properties pick the first non-blank
 * value among alternative fields, and two helpers normalize the loosely typed date.
 */
package com.pelmetec.player.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SportsItem(
    val id: String,
    val slug: String? = null,
    val url: String? = null,
    val title: String? = null,
    val name: String? = null,
    val category: String? = null,
    val tournament: String? = null,
    val tournamentName: String? = null,
    val logo: String? = null,
    val thumb: String? = null,
    val poster: String? = null,
    val banner: String? = null,
    val fanart: String? = null,
    val date: Any? = null,
    val live: Boolean? = null,
    @Json(name = "__live") val liveNow: Boolean? = null,
    val featured: Boolean? = null,
    val vip: Boolean? = null,
    val isevent: Boolean? = null,
    val replay: Boolean? = null,
    val kind: String? = null,
    val collection: Boolean? = null,
    val collectionPage: String? = null,
    val collectionSlug: String? = null,
    val collectionTitle: String? = null,
    val subtitle: String? = null,
    val stage: String? = null,
    val groupTag: String? = null,
    val teams: SportsTeams? = null,
    val sources: List<SportsSource> = emptyList(),
) {
    /**
     * A blank string is skipped just like null, and the fixed fallback means this is never null.
     */
    val displayTitle: String
        get() = title?.takeIf { it.isNotBlank() }
            ?: name?.takeIf { it.isNotBlank() }
            ?: "Sports Event"

    val tournamentLabel: String?
        get() = tournamentName?.takeIf { it.isNotBlank() }
            ?: tournament?.takeIf { it.isNotBlank() }

    /**
     * Fields are tried in the order banner, fanart, poster, thumb, logo. The result is null only
     * when all five are null or blank.
     */
    val artworkUrl: String?
        get() = banner?.takeIf { it.isNotBlank() }
            ?: fanart?.takeIf { it.isNotBlank() }
            ?: poster?.takeIf { it.isNotBlank() }
            ?: thumb?.takeIf { it.isNotBlank() }
            ?: logo?.takeIf { it.isNotBlank() }

    /**
     * A null flag counts as false, so either key set to true marks the item live.
     */
    val isLiveItem: Boolean
        get() = live == true || liveNow == true

    /**
     * Numbers are truncated, so 1.7E12 as a Double gives 1700000000000. Decimal strings fail
     * toLongOrNull and give null, as do zero and negative values.
     */
    fun getDateEpochMillis(): Long? {
        return when (date) {
            is Long -> date
            is Int -> date.toLong()
            is Double -> date.toLong()
            is Float -> date.toLong()
            is String -> date.toLongOrNull()
            else -> null
        }?.takeIf { it > 0L }
    }

    /**
     * Strings are returned unparsed. A number such as 12.9 becomes "12", and zero or negative
     * values give null.
     */
    fun getDateLabel(): String? {
        return when (date) {
            is String -> date.takeIf { it.isNotBlank() }
            is Number -> date.toLong().takeIf { it > 0 }?.toString()
            else -> null
        }
    }
}
