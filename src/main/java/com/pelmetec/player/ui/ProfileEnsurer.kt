/*
 * Makes sure the signed-in user has a profile: it looks the profile up by user id and adopts it if
 * found, or otherwise builds one and upserts it. Either way the current profile, the user name
 * state and the stored display name end up set. Any exception ends the work silently and leaves
 * earlier state unchanged.
 */
package com.pelmetec.player.ui

import android.app.Application
import android.content.Context
import com.pelmetec.player.data.remote.SupabaseAuthSession
import com.pelmetec.player.data.remote.SupabaseClient
import com.pelmetec.player.data.remote.SupabaseProfile

internal suspend fun PelmeTecViewModel.ensureProfileExists(
    session: SupabaseAuthSession,
    preferredUsername: String,
    preferredPrimaryName: String
) {
    try {
        val existingProfiles = SupabaseClient.apiService.getProfile(
            bearerToken = "Bearer ${session.accessToken}",
            idFilter = "eq.${session.user.id}"
        )
        // Only the first matching row is used, and an empty list means no profile exists yet.
        val profile = existingProfiles.firstOrNull()
        if (profile != null) {
            _currentProfile.value = profile
            val displayName = profile.username
                ?: profile.primaryName
                ?: session.user.email.substringBefore("@")
            _userName.value = displayName
            getApplication<Application>()
                .getSharedPreferences("supabase_auth", Context.MODE_PRIVATE)
                .edit().putString("display_name", displayName).apply()
            return
        }

        // A blank preferred username becomes the email's local part, and a blank preferred primary
        // name becomes that username.
        val username = preferredUsername.takeIf { it.isNotBlank() }
            ?: session.user.email.substringBefore("@")
        val primaryName = preferredPrimaryName.takeIf { it.isNotBlank() } ?: username
        val newProfile = SupabaseProfile(
            id = session.user.id,
            primaryName = primaryName,
            email = session.user.email,
            username = username
        )
        SupabaseClient.apiService.upsertProfile(
            bearerToken = "Bearer ${session.accessToken}",
            prefer = "resolution=merge-duplicates,return=representation",
            profile = newProfile
        )
        // State is set from the locally built profile, not from the upsert's response.
        _currentProfile.value = newProfile
        _userName.value = username
        getApplication<Application>()
            .getSharedPreferences("supabase_auth", Context.MODE_PRIVATE)
            .edit().putString("display_name", username).apply()
    } catch (_: Exception) {
        // profile load is best-effort
    }
}
