/*
 * Registers a new account. It first asks the API whether the email or username is taken, then
 * signs up with email and password and builds a session from the response. It stores that session,
 * ensures a profile exists and finally starts a sync. Every exit path clears _isAuthLoading, and
 * each failure sets _syncStatus to "error" with a message in _signupError.
 */
package com.pelmetec.player.ui

import com.pelmetec.player.data.remote.CheckSignupAvailabilityRequest
import com.pelmetec.player.data.remote.SupabaseAuthSession
import com.pelmetec.player.data.remote.SupabaseClient
import com.pelmetec.player.data.remote.SupabaseSignUpData
import com.pelmetec.player.data.remote.SupabaseSignUpOptions
import com.pelmetec.player.data.remote.SupabaseSignUpRequest

internal suspend fun PelmeTecViewModel.signUpNewUser(
    emailInput: String,
    usernameInput: String,
    nameInput: String,
    passwordInput: String
) {
    try {
            val authApi = SupabaseClient.apiService
            
            // Validate availability before Supabase Auth call
            val availabilitySignUp = authApi.checkSignupAvailability(
                CheckSignupAvailabilityRequest(emailInput, usernameInput)
            )
            // Email is checked before username, so when both are taken only the email message is
            // shown.
            if (availabilitySignUp.emailExists) {
                _syncStatus.value = "error"
                _signupError.value = "Email is already taken."
                _isAuthLoading.value = false
                return
            }
            if (availabilitySignUp.usernameExists) {
                _syncStatus.value = "error"
                _signupError.value = "Username is already taken."
                _isAuthLoading.value = false
                return
            }

            // The display name sent as sign-up metadata falls back to the username when nameInput
            // is blank or only whitespace.
            val signupRes = authApi.signUp(
                SupabaseSignUpRequest(
                    email = emailInput,
                    password = passwordInput,
                    options = SupabaseSignUpOptions(
                        data = SupabaseSignUpData(
                            name = nameInput.ifBlank { usernameInput }
                        )
                    )
                )
            )
            // expiresAt is in epoch seconds from the local clock, not from the response; a clock
            // of 1,700,000,000,000 ms gives 1,700,003,600.
            val session = SupabaseAuthSession(
                accessToken = signupRes.accessToken,
                refreshToken = signupRes.refreshToken,
                expiresAt = System.currentTimeMillis() / 1000 + 3600, // Default 1 hour
                user = signupRes.user
            )
            
            // Update SharedPrefs and state
            updateSessionInPrefsAndState(session)
            
            // Ensure the user's profile exists
            ensureProfileExists(session, usernameInput, nameInput)
            
            // Loading and status are reset before syncWithSupabase runs, so the sync starts from
            // an idle state.
            _syncStatus.value = "idle"
            _isAuthLoading.value = false
            syncWithSupabase()
        } catch (e: Exception) {
            // Exceptions from any step land here, including the availability check, sign-up,
            // storing the session and profile creation.
            _syncStatus.value = "error"
            _signupError.value = e.message ?: "Registration failed"
            _isAuthLoading.value = false
        }
    
}
