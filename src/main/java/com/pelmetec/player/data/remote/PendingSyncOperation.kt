/*
 * Carries an operation's id, kind, bucket, item key, optional payload map and timestamp as
 * Moshi-serializable data.
 */
package com.pelmetec.player.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PendingSyncOperation(
    val id: String,
    val kind: String,
    val bucket: String,
    val itemKey: String,
    val payloadMap: Map<String, Any?>?,
    val timestamp: Long
)
