/*
 * Hosts the app's single activity. It builds the repository and view model, then drives all
 * navigation through a Compose list of Screen entries, where the last entry is the one shown. A
 * view link is parsed into a fresh Home-plus-Player stack. Back presses and player callbacks pop
 * or replace the top entry through the two helpers at the end. Separately, the view model's update
 * state feeds an install dialog that may first send the user to the unknown-sources settings page,
 * and each place that clears the pending path also calls consumeInstallPrompt.
 */
package com.pelmetec.player

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.ViewModelProvider
import com.pelmetec.player.data.local.AppDatabase
import com.pelmetec.player.data.repository.PelmeTecRepository
import com.pelmetec.player.ui.PelmeTecViewModel
import com.pelmetec.player.ui.screens.HomeScreen
import com.pelmetec.player.ui.screens.LoginScreen
import com.pelmetec.player.ui.screens.PlayerScreen
import com.pelmetec.player.ui.theme.PelmeTecTheme
import com.pelmetec.player.update.AppUpdateManager

class MainActivity : ComponentActivity() {
    /**
     * Snapshot state, so setting it from onNewIntent outside composition restarts the
     * LaunchedEffect keyed on it; null means no link is waiting.
     */
    private var incomingTitleLink by mutableStateOf<String?>(null)

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of intent, such as clearing its data after the
        // link is handled, act on the newest one.
        setIntent(intent)
        if (intent.action == Intent.ACTION_VIEW) {
            incomingTitleLink = intent.dataString
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On a cold start the link arrives with the launch intent; onNewIntent only covers links
        // delivered while the activity already exists.
        if (intent.action == Intent.ACTION_VIEW) {
            incomingTitleLink = intent.dataString
        }
        enableEdgeToEdge()

        val database = AppDatabase.getDatabase(this)
        val repository = PelmeTecRepository(database)
        val factory = PelmeTecViewModel.Factory(application, repository)
        // ViewModelProvider hands back the existing view model after recreation, so the factory,
        // and the repository passed to it, are only used when none exists yet.
        val viewModel = ViewModelProvider(this, factory).get(PelmeTecViewModel::class.java)

        setContent {
            PelmeTecTheme {
                val context = LocalContext.current
                val appUpdateState by viewModel.appUpdateState.collectAsState()
                // Saveable so the pending install path, and with it the dialog, survives activity
                // recreation.
                var pendingInstallFilePath by rememberSaveable { mutableStateOf<String?>(null) }

                val installPermissionLauncher = rememberLauncherForActivityResult(
                    contract = ActivityResultContracts.StartActivityForResult()
                ) {
                    // The activity result itself is ignored; only the permission state on return
                    // matters, and with no pending path there is nothing to install.
                    val installPath = pendingInstallFilePath ?: return@rememberLauncherForActivityResult
                    // Before Android O there is no per-app unknown-sources permission to check, so
                    // installing is treated as allowed.
                    val canInstall = Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context.packageManager.canRequestPackageInstalls()
                    // If the user returns without granting, the path stays set and the dialog
                    // remains for another try.
                    if (canInstall) {
                        // An exception from launchInstaller becomes a long toast with its message,
                        // or a fallback text when the message is null.
                        runCatching {
                            AppUpdateManager.launchInstaller(context, installPath)
                        }.onFailure { error ->
                            Toast.makeText(
                                context,
                                error.message ?: "Unable to open installer",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                        pendingInstallFilePath = null
                        viewModel.consumeInstallPrompt()
                    }
                }

                // Keyed on the request id, so each new id reruns the check. Zero means no request.
                // For example, an id going from 0 to 1 with a downloaded path sets the pending
                // path and shows the dialog.
                LaunchedEffect(appUpdateState.installRequestId) {
                    if (appUpdateState.installRequestId != 0L && appUpdateState.downloadedFilePath != null) {
                        pendingInstallFilePath = appUpdateState.downloadedFilePath
                    }
                }

                // Held with remember, not rememberSaveable, so recreation rebuilds it as just
                // Home.
                val backStack = remember { mutableStateListOf<Screen>(Screen.Home) }
                LaunchedEffect(incomingTitleLink) {
                    val link = incomingTitleLink ?: return@LaunchedEffect
                    // A null result means the link could not be read, which leads to the toast
                    // below instead of navigation.
                    val resolved = TitleLinks.parse(link)
                    if (resolved != null) {
                        // A link discards any existing history, so back from the linked player
                        // lands on Home.
                        backStack.clear()
                        backStack.add(Screen.Home)
                        backStack.add(
                            Screen.Player(
                                mediaType = resolved.type,
                                tmdbId = resolved.id,
                                season = resolved.season,
                                episode = resolved.episode,
                                watchPartyRoomId = resolved.party
                            )
                        )
                    } else {
                        Toast.makeText(context, "This title link is invalid.", Toast.LENGTH_SHORT).show()
                    }
                    // Resetting the state keeps the effect from handling the same link again, and
                    // clearing the intent data means a later read of this intent gives no link.
                    incomingTitleLink = null
                    intent.data = null
                }
                // The fallback covers an empty list so the checks below always have a screen.
                val currentScreen = backStack.lastOrNull() ?: Screen.Home
                val isHome = currentScreen is Screen.Home

                // Physical back pops the back stack unless Home is showing
                BackHandler(enabled = !isHome) {
                    navigateBackSafely(backStack)
                }

                // No animations; screens are swapped instantly
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                    // Only Home, Player and Login have branches; any other Screen would leave the
                    // box empty.
                    if (isHome) {
                        HomeScreen(
                            viewModel = viewModel,
                            onPlayMovie = { id -> backStack.add(Screen.Player(mediaType = "movie", tmdbId = id)) },
                            onPlayTv = { id, season, episode ->
                                backStack.add(Screen.Player(mediaType = "tv", tmdbId = id, season = season, episode = episode))
                            },
                            onContinueWatching = { type, id, season, episode, party ->
                                backStack.add(Screen.Player(type, id, season, episode, party))
                            },
                            onOpenLogin = { backStack.add(Screen.Login) },
                            modifier = Modifier.fillMaxSize()
                        )
                    } else if (currentScreen is Screen.Player) {
                        // Keyed by screen so a replaced player entry starts with fresh state
                        key(currentScreen) {
                            // Opening another title or the next episode replaces the top entry
                            // instead of pushing one, so back returns to whatever sat under the
                            // first player. For example, [Home, Player(tv, 5, 1, 1)] becomes
                            // [Home, Player(tv, 5, 1, 2)], and back then gives [Home].
                            PlayerScreen(
                                viewModel = viewModel,
                                mediaType = currentScreen.mediaType,
                                tmdbId = currentScreen.tmdbId,
                                initialSeason = currentScreen.season,
                                initialEpisode = currentScreen.episode,
                                watchPartyRoomId = currentScreen.watchPartyRoomId,
                                onBackToHome = { navigateBackSafely(backStack) },
                                onOpenTitle = { type, id, season, episode, party ->
                                    replaceCurrentScreen(backStack, Screen.Player(type, id, season, episode, party))
                                },
                                onPlayNextEpisode = { type, id, season, episode ->
                                    replaceCurrentScreen(backStack, Screen.Player(type, id, season, episode))
                                },
                                modifier = Modifier.fillMaxSize()
                            )
                        }
                    } else if (currentScreen is Screen.Login) {
                        // Leaving login pops it like a back press.
                        LoginScreen(
                            viewModel = viewModel,
                            onNavigateBack = { navigateBackSafely(backStack) },
                            modifier = Modifier.fillMaxSize()
                        )
                    }
                }

                // The dialog is shown exactly while a path is pending. Dismiss, Later and a
                // completed Install Now each clear the path and consume the prompt.
                pendingInstallFilePath?.let { installPath ->
                    AlertDialog(
                        onDismissRequest = {
                            pendingInstallFilePath = null
                            viewModel.consumeInstallPrompt()
                        },
                        title = { Text("Install Update") },
                        text = {
                            Text(
                                "Your update has downloaded and is ready to install.",
                                style = MaterialTheme.typography.bodyLarge.copy(
                                    fontWeight = FontWeight.Medium,
                                    lineHeight = MaterialTheme.typography.bodyLarge.lineHeight * 1.4
                                )
                            )
                        },
                        confirmButton = {
                            Button(
                                onClick = {
                                    val canInstall = Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context.packageManager.canRequestPackageInstalls()
                                    if (!canInstall) {
                                        // Opens this package's unknown-sources setting. The
                                        // launcher callback re-checks the permission and installs
                                        // on return.
                                        installPermissionLauncher.launch(
                                            Intent(
                                                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                                Uri.parse("package:${context.packageName}")
                                            )
                                        )
                                        // Returning before the path is cleared keeps the dialog up
                                        // while the user is in settings.
                                        return@Button
                                    }

                                    val opened = AppUpdateManager.launchInstaller(context, installPath)
                                    if (!opened) {
                                        // A false result from launchInstaller is reported here,
                                        // but the prompt is still consumed, so this request is not
                                        // offered again.
                                        Toast.makeText(context, "Update file is no longer available.", Toast.LENGTH_SHORT).show()
                                    }
                                    pendingInstallFilePath = null
                                    viewModel.consumeInstallPrompt()
                                }
                            ) {
                                Text("Install Now")
                            }
                        },
                        dismissButton = {
                            TextButton(
                                onClick = {
                                    pendingInstallFilePath = null
                                    viewModel.consumeInstallPrompt()
                                }
                            ) {
                                Text("Later")
                            }
                        }
                    )
                }
            }
        }
    }
}

/**
 * Pops the top entry when more than one exists. A lone non-Home entry, or an empty list, becomes
 * just Home, since null is not Home. A lone Home is left alone, which is why BackHandler is
 * disabled there. Examples: [Home, Login] becomes [Home], and [Player] becomes [Home].
 */
private fun navigateBackSafely(backStack: SnapshotStateList<Screen>) {
    if (backStack.size > 1) {
        backStack.removeAt(backStack.lastIndex)
    } else if (backStack.lastOrNull() !is Screen.Home) {
        backStack.clear()
        backStack.add(Screen.Home)
    }
}

/**
 * Swaps the top entry in place so the stack does not grow; an empty list simply receives the
 * screen.
 */
private fun replaceCurrentScreen(backStack: SnapshotStateList<Screen>, screen: Screen) {
    if (backStack.isEmpty()) {
        backStack.add(screen)
    } else {
        backStack[backStack.lastIndex] = screen
    }
}
