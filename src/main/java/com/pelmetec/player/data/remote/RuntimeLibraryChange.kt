package com.pelmetec.player.data.remote

/** One library row change inside a batched proxy request. */
data class RuntimeLibraryChange(
    val bucket: String,
    val itemKey: String,
    val item: Map<String, Any?>? = null,
    val deletedAt: Long? = null,
)
