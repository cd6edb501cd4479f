/*
 * Covers the account side of PelmeTecViewModel against the Supabase stub: sign-in, sign-up, the
 * session kept in the supabase_auth preferences, and library sync. Each test first seeds users or
 * a stored session, then builds a view model with newViewModel, so its start-up reads that state.
 * Results are polled with await and awaitTrue because the view model works in coroutines. The
 * session is stored under cs_supabase_auth_session as JSON written with SupabaseClient's Moshi
 * instance, the form the view model reads back.
 */
package com.pelmetec.player.ui

import android.content.Context
import com.pelmetec.player.data.model.TmdbMedia
import com.pelmetec.player.data.model.WatchlistItem
import com.pelmetec.player.data.remote.SupabaseAuthSession
import com.pelmetec.player.data.remote.SupabaseClient
import com.pelmetec.player.data.remote.SupabaseLibraryItem
import com.pelmetec.player.data.remote.SupabaseLoginRequest
import com.pelmetec.player.data.remote.SupabaseUser
import com.pelmetec.player.stubs.StubServers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Sign-in, sign-up, the stored session and library sync against the Supabase stand-in. */
@RunWith(RobolectricTestRunner::class)
class PelmeTecViewModelAccountTest : ViewModelTestBase() {
    /**
     * Read on every access instead of once.
     */
    private val supabase get() = StubServers.supabase
    private val prefs get() = app.getSharedPreferences("supabase_auth", Context.MODE_PRIVATE)

    /**
     * Signed in means three things at once: logged in, no auth request running, and sync back to
     * idle, so no test goes on while a sync is still running.
     */
    private fun PelmeTecViewModel.awaitSignedIn() =
        awaitTrue("signed in") { isLoggedIn.value && !isAuthLoading.value && syncStatus.value == "idle" }

    private fun storeSession(session: SupabaseAuthSession) {
        // commit writes synchronously, so the value is stored before the view model is created.
        prefs.edit().putString(
            "cs_supabase_auth_session",
            SupabaseClient.moshi.adapter(SupabaseAuthSession::class.java).toJson(session)
        ).commit()
    }

    @Test
    fun signInByEmailAndByUsername() {
        val user = supabase.addUser("ada@example.com", "lovelace1", username = "ada")
        val vm = newViewModel()

        vm.login("ada@example.com", "lovelace1")
        vm.awaitSignedIn()
        assertEquals(user.id, vm.currentSession.value!!.user.id)
        assertEquals("ada", vm.userName.value)
        // The stored session JSON contains the user id, which shows the login was saved.
        assertTrue(prefs.getString("cs_supabase_auth_session", null)!!.contains(user.id))

        vm.signOut()
        assertFalse(vm.isLoggedIn.value)
        // Sign-out removes the stored session as well as the in-memory state.
        assertNull(prefs.getString("cs_supabase_auth_session", null))

        // The second sign-in uses only the username; the session's email shows it resolved to the
        // account's address.
        vm.login("ada", "lovelace1")
        vm.awaitSignedIn()
        assertEquals("ada@example.com", vm.currentSession.value!!.user.email)
    }

    @Test
    fun wrongPasswordAndUnknownUsernameShowErrors() {
        supabase.addUser("bob@example.com", "builder1", username = "bob")
        val vm = newViewModel()

        vm.login("bob@example.com", "wrong-pass")
        // A wrong password surfaces the raw HTTP error text as the login error, and loading ends.
        assertEquals("HTTP 400 Client Error", await("login error") { vm.loginError.value })
        assertFalse(vm.isLoggedIn.value)
        assertFalse(vm.isAuthLoading.value)

        vm.login("nobody", "builder1")
        // An identifier that matches no account gets its own message instead of an HTTP error.
        assertEquals("Username or email not found.", await("unknown user") { vm.loginError.value })
        assertFalse(vm.isLoggedIn.value)
    }

    @Test
    fun signUpChecksAvailabilityAndRefusesTakenEmailOrUsername() {
        supabase.addUser("taken@example.com", "password1", username = "taken")
        val vm = newViewModel()

        vm.checkSignupAvailability("taken@example.com", "fresh")
        // false for the email means it is taken; true for the username means it is free.
        awaitTrue("availability") { vm.emailAvailability.value == false && vm.usernameAvailability.value == true }

        // Each refused sign-up names the field that is taken, and neither attempt logs in.
        vm.signUp("taken@example.com", "fresh", "", "password1")
        assertEquals("Email is already taken.", await("email taken") { vm.signupError.value })
        vm.signUp("fresh@example.com", "taken", "", "password1")
        assertEquals("Username is already taken.", await("username taken") { vm.signupError.value })
        assertFalse(vm.isLoggedIn.value)

        // The display name given here ends up in the profile row's primary_name.
        vm.signUp("fresh@example.com", "fresh", "Fresh Person", "password1")
        vm.awaitSignedIn()
        assertEquals("fresh", vm.userName.value)
        assertEquals("Fresh Person", supabase.profileRows.single { it["username"] == "fresh" }["primary_name"])
    }

    @Test
    fun storedSessionNearExpiryIsRefreshedAtStart() {
        supabase.addUser("cy@example.com", "password1", username = "cy")
        // Signs in through the API service directly, to get real tokens without a view model.
        val token = runBlocking { SupabaseClient.apiService.signIn(SupabaseLoginRequest("cy@example.com", "password1")) }
        val now = System.currentTimeMillis() / 1000
        // Expiry is set 60 seconds ahead, counted in seconds like now, so the session is near
        // expiry at start.
        storeSession(SupabaseAuthSession(token.accessToken, token.refreshToken, now + 60, token.user))

        val vm = newViewModel()
        assertTrue(vm.isLoggedIn.value)
        // Waits until the access token differs from the stored one, which means the refresh has
        // happened.
        val refreshed = await("refresh") { vm.currentSession.value?.takeIf { it.accessToken != token.accessToken } }
        // The new expiry is at least 3500 seconds ahead, so a fresh lifetime was granted rather
        // than the old one kept.
        assertTrue(refreshed.expiresAt >= now + 3500)
        assertNotEquals(token.refreshToken, refreshed.refreshToken)
        assertTrue(prefs.getString("cs_supabase_auth_session", null)!!.contains(refreshed.accessToken))
        vm.awaitSignedIn()
    }

    @Test
    fun expiredSessionIsKeptWhileSupabaseIsDownAndSignsOutWithASpentRefreshToken() {
        val now = System.currentTimeMillis() / 1000
        // The session expired 10 seconds ago, which forces a refresh at start.
        storeSession(SupabaseAuthSession("old-access", "spent-refresh", now - 10, SupabaseUser("u-1", "gone@example.com")))

        // A failed refresh that is no refusal of the token keeps the session.
        supabase.down = true
        val offline = newViewModel()
        awaitTrue("refresh failed") { offline.syncStatus.value == "error" }
        assertTrue(offline.isLoggedIn.value)
        assertTrue(prefs.getString("cs_supabase_auth_session", null)!!.contains("spent-refresh"))

        supabase.down = false
        // With the stub up again, it refuses the refresh token, so the session is dropped and its
        // stored copy removed, while syncStatus stays error.
        val vm = newViewModel()
        awaitTrue("signed out") { !vm.isLoggedIn.value }
        assertNull(vm.currentSession.value)
        assertEquals("error", vm.syncStatus.value)
        assertNull(prefs.getString("cs_supabase_auth_session", null))
    }

    @Test
    fun syncPushesTheLocalLibraryAndPullsRemoteRows() {
        val user = supabase.addUser("dee@example.com", "password1", username = "dee")
        val vm = newViewModel()
        vm.login("dee@example.com", "password1")
        vm.awaitSignedIn()

        val movie = TmdbMedia(id = 155, title = "The Dark Knight", posterPath = "/155-poster.jpg", backdropPath = "/155-backdrop.jpg", mediaType = "movie")
        // Progress of 900 out of 9000 seconds, with season and episode 0 for a movie; on the
        // server this becomes the item key movie_155_0_0.
        vm.saveProgress(movie, 0, 0, 900, 9000)
        vm.addToHistory(movie, null, null)
        awaitTrue("local library") { vm.continueWatching.value.size == 1 && vm.watchHistory.value.size == 1 }

        // A row written by another device of the same user.
        val session = vm.currentSession.value!!
        // Written straight to Supabase as another device would; Moshi turns the item into the map
        // sent as the payload.
        val remote = WatchlistItem("other", user.id, 1399, "tv", "Game of Thrones", "/1399-poster.jpg", "/1399-backdrop.jpg", 1_700_000_000_000)
        @Suppress("UNCHECKED_CAST")
        val payload = SupabaseClient.moshi.adapter(WatchlistItem::class.java).toJsonValue(remote) as Map<String, Any?>
        runBlocking {
            // The tv_1399 key follows the type_id pattern that the pushed history row also uses.
            SupabaseClient.apiService.upsertLibraryItems(
                bearerToken = "Bearer ${session.accessToken}",
                items = listOf(SupabaseLibraryItem(user.id, "watchlist", "tv_1399", payload))
            )
        }

        // syncNow pulls the remote row into the local watch list and pushes local progress and
        // history up.
        vm.syncNow()
        val pulled = await("pulled watch-list row") { vm.watchlist.value.singleOrNull() }
        assertEquals(1399 to "Game of Thrones", pulled.tmdbId to pulled.title)
        awaitTrue("sync done") { vm.syncStatus.value == "idle" }
        val rows = supabase.libraryRows.filter { it["user_id"] == user.id }.map { it["bucket"] to it["item_key"] }.toSet()
        // The set holds exactly the two pushed rows and the pulled one: progress is keyed by type,
        // id, season and episode, and history by type and id.
        assertEquals(setOf("progress" to "movie_155_0_0", "history" to "movie_155", "watchlist" to "tv_1399"), rows)
    }
}
