/*
 * Reply holding a required ok flag plus a row count, item list, error, revision and unchanged
 * flag, each defaulted.
 */
package com.pelmetec.player.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RuntimeProxyResponse(
    val ok: Boolean,
    val rows: Int = 0,
    val data: List<SupabaseLibraryItem> = emptyList(),
    val error: String? = null,
    val revision: String? = null,
    val unchanged: Boolean = false,
)
