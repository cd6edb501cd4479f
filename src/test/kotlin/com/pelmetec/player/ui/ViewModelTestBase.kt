package com.pelmetec.player.ui

import android.app.Application
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider
import com.pelmetec.player.data.local.AppDatabase
import com.pelmetec.player.data.repository.PelmeTecRepository
import com.pelmetec.player.stubs.StubServers
import com.pelmetec.player.stubs.UpdateStub
import java.net.InetAddress
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf

/** Builds the view model as MainActivity does, over Room and the stub servers. */
abstract class ViewModelTestBase {
    protected val app: Application = ApplicationProvider.getApplicationContext()
    protected val updateStub = UpdateStub()
    private val store = ViewModelStore()
    private var created = 0

    @Before
    fun startStubs() {
        // Before anything touches RetrofitClient / SupabaseClient: they read their URLs once.
        StubServers.start()
        StubServers.reset()
        updateStub.server.start(InetAddress.getByName("127.0.0.1"), 0)
        System.setProperty("pelmetec.update.url", updateStub.manifestUrl)
        // AppDatabase is a process singleton: empty it between tests.
        runBlocking(Dispatchers.IO) { AppDatabase.getDatabase(app).clearAllTables() }
    }

    @After
    fun stopViewModels() {
        store.clear()
        System.clearProperty("pelmetec.update.url")
        updateStub.server.shutdown()
    }

    protected fun newViewModel(): PelmeTecViewModel {
        val repository = PelmeTecRepository(AppDatabase.getDatabase(app))
        val factory = PelmeTecViewModel.Factory(app, repository)
        return ViewModelProvider(store, factory)["vm${created++}", PelmeTecViewModel::class.java]
    }

    /** Runs the main looper (advancing its clock for delays) until [probe] gives a value. */
    protected fun <T> await(what: String = "condition", timeoutMs: Long = 10_000, probe: () -> T?): T {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            probe()?.let { return it }
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    protected fun awaitTrue(what: String, probe: () -> Boolean) {
        await(what) { probe().takeIf { it } }
    }

    protected fun <T> awaitSuccess(state: StateFlow<UiState<T>>): T =
        await("success") { (state.value as? UiState.Success)?.data }
}
