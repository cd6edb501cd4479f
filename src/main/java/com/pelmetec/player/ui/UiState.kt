/*
 * Generic load state; the Nothing-typed Loading and Error fit any UiState<T> through covariance.
 */
package com.pelmetec.player.ui

sealed interface UiState<out T> {
    object Loading : UiState<Nothing>
    data class Success<T>(val data: T) : UiState<T>
    data class Error(val message: String) : UiState<Nothing>
}
