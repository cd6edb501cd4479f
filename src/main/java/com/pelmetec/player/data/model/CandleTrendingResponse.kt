/*
 * Wraps trending items that arrive under either a results or an items key, each defaulting to
 * null.
 */
package com.pelmetec.player.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CandleTrendingResponse(
    val results: List<TrendingCandleItem>? = null,
    val items: List<TrendingCandleItem>? = null
)
