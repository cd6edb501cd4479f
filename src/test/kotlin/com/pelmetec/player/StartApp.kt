/*
 * Launches MainActivity under Robolectric with native graphics and, for every HomeTab entry,
 * writes the semantics tree as text and a PNG screenshot into target/start. The stubs resource
 * starts the servers before the activity and installs a Coil loader that fails every image, and
 * the rule chain fixes that order. Unlike MainActivityTest, it neither resets the stubs nor clears
 * the database, so the screens show whatever state already exists.
 */
package com.pelmetec.player

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ApplicationProvider
import coil.Coil
import coil.ImageLoader
import coil.intercept.Interceptor
import coil.request.ErrorResult
import com.pelmetec.player.stubs.StubServers
import com.pelmetec.player.ui.screens.HomeTab
import java.io.File
import java.io.IOException
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start example (README): runs the app as a user would here, under Robolectric with every stub
 * running and the settings pointing at them. Launches MainActivity, shows each tab and writes what is
 * on screen to target/start/ (the screen's text, and a PNG screenshot). Not part of `mvn test`:
 * run it with `mvn -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {
    private val compose = createAndroidComposeRule<MainActivity>()

    private val stubs = object : ExternalResource() {
        override fun before() {
            StubServers.start()
            // Posters come from TMDB's image host, which can't be reached here: cards show their placeholder.
            val app = ApplicationProvider.getApplicationContext<android.app.Application>()
            Coil.setImageLoader(
                ImageLoader.Builder(app)
                    .components { add(Interceptor { chain -> ErrorResult(null, chain.request, IOException("no image host")) }) }
                    .build()
            )
        }
    }

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(stubs).around(compose)

    @Test
    fun showEachTab() {
        val out = File("target/start").apply { mkdirs() }
        for (tab in HomeTab.entries) {
            compose.onNodeWithText(tab.title).performClick()
            // The Compose clock jumps 2 000 ms ahead so that loading and animations settle before
            // the capture; waitForIdle then flushes pending work.
            compose.mainClock.advanceTimeBy(2_000)
            compose.waitForIdle()
            val name = tab.name.lowercase()
            // Int.MAX_VALUE as the depth prints the whole tree with no cut-off.
            File(out, "$name.txt").writeText(compose.onRoot().printToString(Int.MAX_VALUE))
            val view = compose.activity.window.decorView
            // The bitmap is sized to the decor view, and NATIVE graphics mode makes draw produce
            // real pixels rather than a blank image.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // The quality value of 100 has no effect for PNG, which is lossless.
            File(out, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("start: ${tab.title} -> ${out.path}/$name.txt, $name.png")
        }
    }
}
