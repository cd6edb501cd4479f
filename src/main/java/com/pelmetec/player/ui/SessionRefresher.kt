/*
 * Keeps the Supabase session usable before syncing. A token still valid for more than five minutes
 * is used as it is. Otherwise it is exchanged for a new one, stored, and then sync runs. The sync
 * status moves through syncing to idle or error.
 */
package com.pelmetec.player.ui

import android.content.SharedPreferences
import com.pelmetec.player.data.remote.SupabaseAuthSession
import com.pelmetec.player.data.remote.SupabaseClient
import com.pelmetec.player.data.remote.SupabaseRefreshRequest
import java.util.concurrent.CancellationException
import retrofit2.HttpException

internal suspend fun PelmeTecViewModel.refreshSession(
    session: SupabaseAuthSession, prefs: SharedPreferences
) {
    val nowSeconds = System.currentTimeMillis() / 1000
    // If expiresAt is 1000 and now is 800, then 1000 is not above 1100, so the token is refreshed.
    if (session.expiresAt > nowSeconds + 300) {
        _syncStatus.value = "idle"
        syncWithSupabase()
        return
    }

    _syncStatus.value = "syncing"
    try {
        val refreshed = SupabaseClient.apiService.refreshToken(
            SupabaseRefreshRequest(session.refreshToken)
        )
        // The expiry is set to one hour from now and does not come from the response.
        val refreshedSession = SupabaseAuthSession(
            accessToken = refreshed.accessToken,
            refreshToken = refreshed.refreshToken,
            expiresAt = System.currentTimeMillis() / 1000 + 3600,
            user = refreshed.user
        )
        updateSessionInPrefsAndState(refreshedSession)
        _syncStatus.value = "idle"
        syncWithSupabase()
    } catch (e: Exception) {
        // Cancellation is rethrown so that it is not handled as a refresh failure.
        if (e is CancellationException) throw e
        _syncStatus.value = "error"
        // Only a refusal of the refresh token (a 4xx answer) logs the user out and deletes the
        // stored session; a network or server failure keeps it for the next start.
        if (e !is HttpException || e.code() !in 400..499) return
        _currentSession.value = null
        _isLoggedIn.value = false
        prefs.edit().remove("cs_supabase_auth_session").apply()
    }
}
