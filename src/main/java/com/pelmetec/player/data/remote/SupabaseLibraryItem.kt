/*
 * Describes a JSON object with user_id, bucket, item_key and an optional free-form payload map,
 * where userId defaults to empty.
 */
package com.pelmetec.player.data.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SupabaseLibraryItem(
    @Json(name = "user_id") val userId: String = "",
    val bucket: String,
    @Json(name = "item_key") val itemKey: String,
    val payload: Map<String, Any?>? = null
)
