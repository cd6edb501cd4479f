/*
 * Signs a user in with an e-mail or a username plus a password, looking up the username's e-mail
 * through the API first. On success it stores the session, makes sure a profile exists, resets the
 * status and loading flags, and then starts a sync. Any failure sets an error status and message
 * and clears the loading flag.
 */
package com.pelmetec.player.ui

import com.pelmetec.player.data.remote.ResolveLoginEmailRequest
import com.pelmetec.player.data.remote.SupabaseAuthSession
import com.pelmetec.player.data.remote.SupabaseClient
import com.pelmetec.player.data.remote.SupabaseLoginRequest

suspend fun PelmeTecViewModel.resolveAndSignIn(loginInput: String, passwordInput: String) {
    try {
        // Anything without an "@" is treated as a username and resolved to its e-mail first
        val email = if (loginInput.contains("@")) {
            loginInput
        } else {
            val resolved = try { SupabaseClient.apiService.resolveLoginEmail(ResolveLoginEmailRequest(loginInput)) } catch (_: NullPointerException) { null } // Retrofit throws on a JSON null body
            if (resolved.isNullOrBlank()) {
                _syncStatus.value = "error"
                _loginError.value = "Username or email not found."
                _isAuthLoading.value = false
                return
            }
            resolved
        }
        val loginRes = SupabaseClient.apiService.signIn(SupabaseLoginRequest(email, passwordInput))
        // Expiry is kept in epoch seconds one hour ahead, so a current time of 1,000,000 s gives
        // 1,003,600.
        val session = SupabaseAuthSession(
            loginRes.accessToken,
            loginRes.refreshToken,
            (System.currentTimeMillis() / 1000) + 3600,
            loginRes.user
        )
        updateSessionInPrefsAndState(session)
        // The profile name is the part of the account e-mail before the "@".
        ensureProfileExists(session, loginRes.user.email.substringBefore("@"), "")
        _syncStatus.value = "idle"
        _isAuthLoading.value = false
        // The sync starts only after the session is saved and the loading flag is cleared.
        syncWithSupabase()
    } catch (e: Exception) {
        _syncStatus.value = "error"
        _loginError.value = e.message ?: "Invalid login details"
        _isAuthLoading.value = false
    }
}
