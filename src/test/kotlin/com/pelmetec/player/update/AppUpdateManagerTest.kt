package com.pelmetec.player.update

import android.app.Application
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.pelmetec.player.stubs.UpdateStub
import java.io.File
import java.net.InetAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppUpdateManagerTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val stub = UpdateStub(publishedVersionCode = 3, publishedVersionName = "3.0")

    @Before
    fun setUp() {
        stub.server.start(InetAddress.getByName("127.0.0.1"), 0)
        System.setProperty("pelmetec.update.url", stub.manifestUrl)
    }

    @After
    fun tearDown() {
        System.clearProperty("pelmetec.update.url")
        stub.server.shutdown()
    }

    @Test
    fun checkFindsNewerVersionOnly() = runBlocking {
        val info = AppUpdateManager.checkForUpdate(app)
        assertNotNull(info)
        assertEquals(3, info!!.versionCode)
        assertEquals("3.0", info.versionName)

        // The installed app is versionCode 1 (manifest): the same version is not an update.
        stub.publishedVersionCode = 1
        assertNull(AppUpdateManager.checkForUpdate(app))
    }

    @Test
    fun downloadWritesApkAndInstallerOpensIt() = runBlocking {
        val info = AppUpdateManager.checkForUpdate(app)!!
        val progress = mutableListOf<Int>()
        val file = AppUpdateManager.downloadUpdate(app, info) { progress += it }

        assertEquals(File(app.filesDir, "updates"), file.parentFile)
        assertArrayEquals(stub.apkBytes(3), file.readBytes())
        assertEquals(100, progress.last())
        assertTrue(progress.all { it in 0..100 } && progress.zipWithNext().all { (a, b) -> a <= b })

        assertTrue(AppUpdateManager.launchInstaller(app, file.path))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertEquals("content", intent.data!!.scheme)
        assertEquals("com.pelmetec.player.fileprovider", intent.data!!.authority)
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        file.delete()
        assertFalse(AppUpdateManager.launchInstaller(app, file.path))
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
