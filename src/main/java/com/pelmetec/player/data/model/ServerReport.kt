/*
 * Holds one server issue report; Moshi finds its adapter by the name ServerReportJsonAdapter, and
 * only id has a default.
 */
package com.pelmetec.player.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ServerReport(
    val id: Int = 0,
    val tmdbId: Int,
    val mediaType: String,
    val season: Int?,
    val episode: Int?,
    val serverId: String,
    val issueType: String,
    val message: String,
    val createdAt: Long,
)
