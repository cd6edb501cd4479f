package com.pelmetec.player.ui

import android.content.Context
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** App update through the view model, against the update server stand-in (version 2; installed is 1). */
@RunWith(RobolectricTestRunner::class)
class PelmeTecViewModelUpdateTest : ViewModelTestBase() {

    @Test
    fun checkDownloadRaisesAnInstallRequestThatIsConsumed() {
        app.getSharedPreferences("app_update", Context.MODE_PRIVATE).edit().putBoolean("auto_update_enabled", false).commit()
        val vm = newViewModel()

        vm.checkForUpdate()
        val checked = await("check") { vm.appUpdateState.value.takeIf { !it.checking && it.available } }
        assertEquals("2.0", checked.versionName)

        vm.downloadUpdate()
        val downloaded = await("download") { vm.appUpdateState.value.takeIf { it.downloadedFilePath != null } }
        assertFalse(downloaded.downloading)
        assertEquals(100, downloaded.progressPercent)
        assertNotEquals(0L, downloaded.installRequestId)
        assertArrayEquals(updateStub.apkBytes(2), File(downloaded.downloadedFilePath!!).readBytes())

        vm.consumeInstallPrompt()
        assertEquals(0L, vm.appUpdateState.value.installRequestId)
        assertEquals(downloaded.downloadedFilePath, vm.appUpdateState.value.downloadedFilePath)
    }

    @Test
    fun autoUpdateSwitchIsStoredAndDecidesTheCheckAtStart() {
        val first = newViewModel()
        // On by default: the check runs at start.
        await("check at start") { first.appUpdateState.value.takeIf { it.available } }
        assertEquals(1, updateStub.server.requestCount)

        first.setAutoUpdateEnabled(false)
        assertFalse(first.autoUpdateEnabled.value)

        val second = newViewModel()
        assertFalse(second.autoUpdateEnabled.value)
        assertEquals(AppUpdateUiState(), second.appUpdateState.value)
        assertEquals(1, updateStub.server.requestCount)
    }
}
