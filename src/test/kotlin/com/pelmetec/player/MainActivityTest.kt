/*
 * Drives the app through MainActivity under Robolectric, with one user journey per test, against
 * the servers that StubServers starts. The rule chain runs the stubs resource before the Compose
 * rule launches the activity, so every launch sees reset servers, an emptied Room database and a
 * Coil loader that fails every image request at once. Tests find nodes by text, tag or content
 * description and poll with waitUntil, because data arrives from coroutines and the stubs
 * asynchronously. Some tests set up state first, directly through the activity's PelmeTecViewModel
 * or through WatchPartyClient, and only then use the screens.
 */
package com.pelmetec.player

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import coil.Coil
import coil.ImageLoader
import coil.intercept.Interceptor
import coil.request.ErrorResult
import com.pelmetec.player.data.local.AppDatabase
import com.pelmetec.player.data.model.TmdbMedia
import com.pelmetec.player.data.remote.WatchPartyClient
import com.pelmetec.player.data.remote.WatchPartyCreatePayload
import com.pelmetec.player.stubs.StubServers
import com.pelmetec.player.ui.PelmeTecViewModel
import java.io.IOException
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** One short test per job of the app, through MainActivity over the stub servers. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1200dp")
class MainActivityTest {
    /**
     * The Compose rule owns the activity's lifecycle; it is not annotated itself but wrapped by
     * the chain below, so the chain alone fixes when the activity launches.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    /** Before the activity starts: stubs up and reset, an empty library, and no image requests leave the machine. */
    private val stubs = object : ExternalResource() {
        // Start comes before reset so that reset acts on running servers, and the tables are wiped
        // before the activity first reads the database.
        override fun before() {
            StubServers.start()
            StubServers.reset()
            val app = ApplicationProvider.getApplicationContext<android.app.Application>()
            // Room's clearAllTables refuses to run on the main thread, hence the IO dispatcher;
            // runBlocking holds the test until the wipe has finished.
            runBlocking(Dispatchers.IO) { AppDatabase.getDatabase(app).clearAllTables() }
            // The interceptor answers each request with an ErrorResult and never calls proceed, so
            // no image load reaches the network and cards show their error state.
            Coil.setImageLoader(
                ImageLoader.Builder(app)
                    .components { add(Interceptor { chain -> ErrorResult(null, chain.request, IOException("no images in tests")) }) }
                    .build()
            )
        }
    }

    /**
     * outerRule(stubs).around(compose): stubs.before runs first and the activity launches after
     * it; at teardown the activity closes first.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(stubs).around(compose)

    /**
     * Looked up on every read with the activity as owner, so it returns the same instance the
     * screens use rather than a new one.
     */
    private val viewModel: PelmeTecViewModel
        get() = ViewModelProvider(compose.activity)[PelmeTecViewModel::class.java]

    /**
     * Polls for up to 10 000 ms until at least one node carries the text; with substring true, a
     * partial match also counts, as the party test needs.
     */
    private fun waitForText(text: String, substring: Boolean = false) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Waits for up to 10 000 ms until no node carries the exact text.
     */
    private fun waitForNoText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

    /**
     * The player counts as open once its watch party button text appears.
     */
    private fun waitForPlayer() = waitForText("Start watch party")

    /**
     * Each tab click is checked by a tag or text that only that tab shows; because the database
     * was cleared, the watch list shows its empty message.
     */
    @Test
    fun tabsSwitch() {
        compose.onNodeWithText("Movies").performClick()
        compose.onNodeWithTag("moviesList").assertExists()
        compose.onNodeWithText("Watch List").performClick()
        compose.onNodeWithText("Your watch list is empty").assertExists()
        compose.onNodeWithText("Home").performClick()
        compose.onNodeWithTag("homeList").assertExists()
    }

    @Test
    fun homeRowsShowStubTitles() {
        // Superbad is only in the stub catalogue, not among the built-in titles. Rows above the
        // Comedy row grow as they load and push it down, so it is scrolled to until it shows.
        compose.waitUntil(10_000) {
            // The scroll sits inside waitUntil, so it is repeated on every poll and reaches the
            // row again after the rows above it have grown.
            compose.onNodeWithTag("homeList").performScrollToKey("Comedy")
            compose.onAllNodes(hasText("Superbad")).fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    fun detailsPlayOpensPlayer() {
        compose.onNodeWithText("Movies").performClick()
        waitForText("Interstellar")
        // The title can appear in more than one place, so the match is limited to nodes under
        // moviesList and the first one is taken.
        compose.onAllNodes(hasText("Interstellar") and hasAnyAncestor(hasTestTag("moviesList"))).onFirst().performClick()
        // From the details view, Play must open the player, and the player must then show both its
        // party button and the title.
        compose.onNodeWithText("Play").performClick()
        waitForPlayer()
        waitForText("Interstellar")
    }

    @Test
    fun searchWithFilter() {
        compose.onNodeWithText("Search").performClick()
        // Reports whether a title is among the nodes under searchList; it is polled after each
        // filter change.
        val result = { title: String -> compose.onAllNodes(hasText(title) and hasAnyAncestor(hasTestTag("searchList"))).fetchSemanticsNodes().isNotEmpty() }
        compose.waitUntil(10_000) { result("Interstellar") }
        // Switching to TV must both remove the movie and bring a series in, so a stale list cannot
        // pass the check.
        compose.onNodeWithText("TV").performClick()
        compose.waitUntil(10_000) { !result("Interstellar") && result("Stranger Things") }
        // The genre chips sit in a scrollable row, found as the scroller holding the Adventure
        // chip; Comedy is scrolled into view before the click because it may lie off screen.
        compose.onNode(hasScrollAction() and hasAnyChild(hasText("Adventure"))).performScrollToNode(hasText("Comedy"))
        compose.onNodeWithText("Comedy").performClick()
        // With both filters set, the series that is not a comedy leaves and a comedy series
        // appears.
        compose.waitUntil(10_000) { !result("Stranger Things") && result("Wednesday") }
    }

    @Test
    fun watchListShowsSavedTitle() {
        compose.onNodeWithText("Movies").performClick()
        waitForText("Inception")
        compose.onAllNodes(hasText("Inception") and hasAnyAncestor(hasTestTag("moviesList"))).onFirst().performClick()
        // Adding a title flips the button to its remove label; the test waits for that label
        // before closing, so the save has landed.
        compose.onNodeWithText("Add to Watch List").performClick()
        waitForText("Remove from Watch List")
        compose.onNodeWithContentDescription("Close details").performClick()
        compose.onNodeWithText("Watch List").performClick()
        waitForText("Inception")
    }

    @Test
    fun continueWatchingResumesAndDeletes() {
        // Seeds progress through the view model as season 1, episode 2, at 300 of 1800 seconds;
        // the continue watching card labels it S1 E2.
        viewModel.saveProgress(TmdbMedia(119051, name = "Wednesday", mediaType = "tv"), 1, 2, 300, 1800)
        waitForText("S1 E2")
        compose.onNodeWithText("S1 E2").performClick()
        // The card resumes in the player, whose heading joins the title and the episode label with
        // two spaces.
        waitForText("Wednesday  S1 E2")
        compose.onNodeWithContentDescription("Back").performClick()
        waitForText("S1 E2")
        // Deleting from the card removes the progress, so the S1 E2 label disappears everywhere.
        compose.onNodeWithContentDescription("Remove Wednesday").performClick()
        waitForNoText("S1 E2")
    }

    @Test
    fun historyReplaysAndDeletes() {
        // A movie history entry, so season and episode are null.
        viewModel.addToHistory(TmdbMedia(8363, title = "Superbad", mediaType = "movie"), null, null)
        // Limited to historyRow so that the same title elsewhere on screen does not count.
        val card = hasText("Superbad") and hasAnyAncestor(hasTestTag("historyRow"))
        compose.waitUntil(10_000) { compose.onAllNodes(card).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(card).performClick()
        waitForPlayer()
        compose.onNodeWithContentDescription("Back").performClick()
        // Back returns to home, where the card must show again before its delete button is used.
        compose.waitUntil(10_000) { compose.onAllNodes(card).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Delete Superbad from history").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(card).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun partyTabListsPublicRoomAndJoins() {
        runBlocking {
            // Creates a room directly on the party server; getOrThrow fails the test at once if
            // the call does not succeed.
            WatchPartyClient().createRoom(WatchPartyCreatePayload("movie", 680, 1, 1, "Pulp Fiction night", "", true, "Mia")).getOrThrow()
        }
        compose.onNodeWithText("Party").performClick()
        waitForText("Pulp Fiction night")
        // Only an enabled Join button with a click action matches, so a disabled one is never
        // clicked.
        compose.onNode(hasText("Join") and hasClickAction() and isEnabled()).performClick()
        // A successful join is recognised by any text that contains "watching".
        waitForText("watching", substring = true)
    }

    @Test
    fun titleLinkOpensPlayerAndBadLinkToasts() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://media-site.example/watch/movie/27205"))
        // The manifest's filters send the site's watch URLs to MainActivity.
        assertEquals(MainActivity::class.java.name, compose.activity.packageManager.resolveActivity(link, 0)?.activityInfo?.name)
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        // onNewIntent replaces the activity's intent; the launch intent goes back at the end, or the
        // test rule no longer recognises its activity when closing it.
        val launchIntent = compose.activity.intent
        try {
            // callActivityOnNewIntent delivers the link the way a running activity receives it, on
            // the UI thread as lifecycle calls require.
            compose.runOnUiThread { instrumentation.callActivityOnNewIntent(compose.activity, link) }
            waitForPlayer()
            // The id in the link's path opens the player on the title the test waits for.
            waitForText("Inception")

            compose.runOnUiThread {
                // A custom scheme link with a non-numeric id must open nothing and show a toast
                // instead.
                instrumentation.callActivityOnNewIntent(compose.activity, Intent(Intent.ACTION_VIEW, Uri.parse("pelmetec://watch/movie/abc")))
            }
            // waitForIdle lets the toast post before ShadowToast reads the latest one.
            compose.waitForIdle()
            assertEquals("This title link is invalid.", ShadowToast.getTextOfLatestToast())
        } finally {
            compose.activity.intent = launchIntent
        }
    }

    @Test
    fun signInSignUpWithTakenNameSignOut() {
        // Creates the account directly on the stub, so that sign-in by username can be tried
        // through the form.
        StubServers.supabase.addUser("ann@example.com", "secret-pass", "ann")
        compose.onNodeWithContentDescription("Account").performClick()
        // The sign-in field takes the username here, not the email.
        compose.onNodeWithText("Email or username").performTextInput("ann")
        compose.onNodeWithText("Password").performTextInput("secret-pass")
        compose.onNodeWithText("Sign In").performClick()
        waitForText("Sign out")
        compose.onNodeWithText("Sign out").performClick()
        waitForText("New here? Create an account")

        compose.onNodeWithText("New here? Create an account").performClick()
        compose.onNodeWithText("Email").performTextInput("bob@example.com")
        // Reuses the taken username with a new email, so only the username check fails.
        compose.onNodeWithText("Username").performTextInput("ann")
        // The check runs 400 ms after the last keystroke; the looper's clock is moved past that at once.
        compose.waitForIdle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        waitForText("Username is taken")
        compose.onNodeWithText("Password").performTextInput("another-pass")
        // Sign Up is still sent after the inline warning, and the refusal comes back as a separate
        // message ending in a full stop.
        compose.onNodeWithText("Sign Up").performClick()
        waitForText("Username is already taken.")
    }

    @Test
    fun updatePromptLater() {
        // The update check, download and install prompts all run against the stubs.
        compose.onNodeWithContentDescription("Account").performClick()
        compose.onNodeWithText("Check for Updates").performClick()
        waitForText("Download Update")
        compose.onNodeWithText("Download Update").performClick()
        waitForText("Install Update")
        // Later closes the install prompt without installing.
        compose.onNodeWithText("Later").performClick()
        waitForNoText("Install Update")
        // One click must leave the view model's flag false, so the switch starts out on.
        compose.onNodeWithTag("autoUpdateSwitch").performClick()
        assertFalse(viewModel.autoUpdateEnabled.value)
    }
}
