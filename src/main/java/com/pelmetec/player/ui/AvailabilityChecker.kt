/*
 * Asks the signup-availability endpoint whether the email and username are already taken, and
 * stores the inverted answers as availability flags.
 */
package com.pelmetec.player.ui

import com.pelmetec.player.data.remote.CheckSignupAvailabilityRequest
import com.pelmetec.player.data.remote.SupabaseClient

internal suspend fun PelmeTecViewModel.checkAvailability(email: String, username: String) {
    val result = try {
        SupabaseClient.apiService.checkSignupAvailability(
            CheckSignupAvailabilityRequest(inputEmail = email, inputUsername = username)
        )
    } catch (e: Exception) {
        // A failed request returns early and leaves both flags as they were.
        return
    }
    // A blank field's flag is not written and keeps its last value.
    if (email.isNotBlank()) _emailAvailability.value = !result.emailExists
    if (username.isNotBlank()) _usernameAvailability.value = !result.usernameExists
}
