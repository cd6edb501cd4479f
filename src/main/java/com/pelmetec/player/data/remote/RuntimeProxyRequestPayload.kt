/*
 * Request body carrying a bucket, an item key and an optional item, deletion time, revision and
 * change list, every field defaulted.
 */
package com.pelmetec.player.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RuntimeProxyRequestPayload(
    val bucket: String = "",
    val itemKey: String = "",
    val item: Map<String, Any?>? = null,
    val deletedAt: Long? = null,
    val knownRevision: String? = null,
    val changes: List<RuntimeLibraryChange>? = null,
)
