/*
 * Immutable snapshot of the app update flow; every field has a default, so AppUpdateUiState() is
 * the idle state.
 */
package com.pelmetec.player.ui

data class AppUpdateUiState(
    val checking: Boolean = false,
    val downloading: Boolean = false,
    val available: Boolean = false,
    val versionName: String? = null,
    val progressPercent: Int = 0,
    val downloadedFilePath: String? = null,
    val installRequestId: Long = 0L,
    val message: String? = null,
    val error: String? = null
)
