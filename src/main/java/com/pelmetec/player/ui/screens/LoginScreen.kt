/*
 * Builds the account screen from the view model's state flows plus local form fields. Each flow is
 * collected as Compose state, so any change recomposes the screen, and user actions go back as
 * view model calls such as login, signUp, syncNow, signOut, checkForUpdate and downloadUpdate.
 * Which form appears depends first on isLoggedIn and then on the local signUpMode flag. While the
 * user is signing up, an effect sends the trimmed email and username for an availability check.
 * The results come back through the emailAvailability and usernameAvailability flows. The update
 * section below the divider is shown whatever the sign-in state.
 */
package com.pelmetec.player.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pelmetec.player.ui.PelmeTecViewModel
import com.pelmetec.player.ui.theme.TextGray
import com.pelmetec.player.ui.theme.candleOrange

/**
 * File-private colours: ErrorRed marks errors and taken names, and FreeGreen marks available ones.
 */
private val ErrorRed = Color(0xFFFF6B6B)
private val FreeGreen = Color(0xFF4CAF50)

/**
 * Account: sign in by e-mail or username, sign up with availability shown while typing, or, when
 * signed in, the user's name, sync and sign out. App updates are checked and downloaded here too.
 */
@Composable
fun LoginScreen(
    viewModel: PelmeTecViewModel,
    onNavigateBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    val isLoggedIn by viewModel.isLoggedIn.collectAsState()
    val isAuthLoading by viewModel.isAuthLoading.collectAsState()
    val loginError by viewModel.loginError.collectAsState()
    val signupError by viewModel.signupError.collectAsState()
    val syncStatus by viewModel.syncStatus.collectAsState()
    val userName by viewModel.userName.collectAsState()
    val currentProfile by viewModel.currentProfile.collectAsState()
    val currentSession by viewModel.currentSession.collectAsState()
    val emailAvailability by viewModel.emailAvailability.collectAsState()
    val usernameAvailability by viewModel.usernameAvailability.collectAsState()
    val appUpdateState by viewModel.appUpdateState.collectAsState()
    val autoUpdateEnabled by viewModel.autoUpdateEnabled.collectAsState()
    // Remembered per viewModel, so the Switch gets the same callback instance across
    // recompositions until the view model changes.
    val onAutoUpdateChange = remember(viewModel) { LoginAutoUpdateReference(viewModel) }

    // These fields are kept in saved state, so typed text and the chosen mode survive recreation.
    // The sign-in and sign-up forms share the single password variable, so switching modes keeps
    // what was typed.
    var signUpMode by rememberSaveable { mutableStateOf(false) }
    var identifier by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var email by rememberSaveable { mutableStateOf("") }
    var username by rememberSaveable { mutableStateOf("") }
    var name by rememberSaveable { mutableStateOf("") }

    // Reruns whenever the mode or either field changes, so each keystroke triggers a new check. It
    // checks only in sign-up mode with at least one non-blank field. For example, typing "a" as
    // username with an empty email calls checkSignupAvailability("", "a").
    LaunchedEffect(signUpMode, email, username) {
        if (signUpMode && (email.isNotBlank() || username.isNotBlank())) {
            viewModel.checkSignupAvailability(email.trim(), username.trim())
        }
    }

    // Modifier order matters here. The background comes before statusBarsPadding, so black also
    // fills the status bar area. verticalScroll comes before padding, so the 16dp padding scrolls
    // with the content.
    Column(
        modifier
            .background(Color.Black)
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(16.dp)
            .testTag("login"),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onNavigateBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
            }
            Text(
                "Account",
                color = Color.White,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // When the user is logged in, signUpMode is ignored but keeps its value for after
        // sign-out.
        if (isLoggedIn) {
            // Falls back only on null or blank userName. A blank userName uses primaryName, then
            // username, then "". For example, blank userName, null primaryName and username "sam"
            // shows "sam". A non-null blank primaryName is shown as is.
            Text(
                userName.ifBlank { currentProfile?.primaryName ?: currentProfile?.username.orEmpty() },
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
            (currentProfile?.email ?: currentSession?.user?.email)?.let { Text(it, color = TextGray) }
            // Any status other than "syncing" or "error", including the initial value, reads as
            // "Library synced".
            Text(
                when (syncStatus) {
                    "syncing" -> "Syncing your library…"
                    "error" -> "Last sync failed"
                    else -> "Library synced"
                },
                color = if (syncStatus == "error") ErrorRed else TextGray
            )
            // Disabled only while the status is exactly "syncing".
            Button(
                onClick = { viewModel.syncNow() },
                enabled = syncStatus != "syncing",
                colors = ButtonDefaults.buttonColors(containerColor = candleOrange)
            ) { Text("Sync now") }
            OutlinedButton(onClick = { viewModel.signOut() }) { Text("Sign out", color = Color.White) }
        } else if (!signUpMode) {
            OutlinedTextField(
                value = identifier,
                onValueChange = { identifier = it },
                label = { Text("Email or username") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            OutlinedTextField(
                value = password,
                onValueChange = { password = it },
                label = { Text("Password") },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                modifier = Modifier.fillMaxWidth()
            )
            loginError?.let { Text(it, color = ErrorRed) }
            // The identifier is trimmed when sent but the password is sent as typed. The button
            // needs a non-blank identifier and a non-empty password, so a password of only spaces
            // enables it.
            Button(
                onClick = { viewModel.login(identifier.trim(), password) },
                enabled = !isAuthLoading && identifier.isNotBlank() && password.isNotEmpty(),
                colors = ButtonDefaults.buttonColors(containerColor = candleOrange),
                modifier = Modifier.fillMaxWidth()
            ) {
                // While auth is loading, the label is swapped for a small spinner and the button
                // is disabled by the rule above.
                if (isAuthLoading) CircularProgressIndicator(color = Color.White, modifier = Modifier.size(18.dp)) else Text("Sign In")
            }
            TextButton(onClick = { signUpMode = true }) { Text("New here? Create an account", color = candleOrange) }
        } else {
            OutlinedTextField(
                value = email,
                onValueChange = { email = it },
                label = { Text("Email") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            // The flag is shown only for a non-blank field, and a null result from the view model
            // still renders nothing.
            if (email.isNotBlank()) Availability(emailAvailability, "Email is available", "Email is already registered")
            OutlinedTextField(
                value = username,
                onValueChange = { username = it },
                label = { Text("Username") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            if (username.isNotBlank()) Availability(usernameAvailability, "Username is available", "Username is taken")
            OutlinedTextField(
                value = name,
                onValueChange = { name = it },
                label = { Text("Name") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            OutlinedTextField(
                value = password,
                onValueChange = { password = it },
                label = { Text("Password") },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                modifier = Modifier.fillMaxWidth()
            )
            signupError?.let { Text(it, color = ErrorRed) }
            // The name is optional and is sent trimmed, possibly empty. Email and username must be
            // non-blank, and the password is sent untrimmed.
            Button(
                onClick = { viewModel.signUp(email.trim(), username.trim(), name.trim(), password) },
                enabled = !isAuthLoading && email.isNotBlank() && username.isNotBlank() && password.isNotEmpty(),
                colors = ButtonDefaults.buttonColors(containerColor = candleOrange),
                modifier = Modifier.fillMaxWidth()
            ) {
                if (isAuthLoading) CircularProgressIndicator(color = Color.White, modifier = Modifier.size(18.dp)) else Text("Sign Up")
            }
            TextButton(onClick = { signUpMode = false }) { Text("Already have an account? Sign in", color = candleOrange) }
        }

        HorizontalDivider(color = TextGray.copy(alpha = 0.3f), modifier = Modifier.padding(vertical = 8.dp))

        Text("App Update", color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Update automatically", color = Color.White, modifier = Modifier.weight(1f))
            Switch(checked = autoUpdateEnabled, onCheckedChange = { onAutoUpdateChange(it) }, modifier = Modifier.testTag("autoUpdateSwitch"))
        }
        when {
            appUpdateState.checking -> Text("Checking for updates…", color = TextGray)
            appUpdateState.downloading -> {
                // Maps 0..100 percent to the 0..1 range the indicator takes. For example, 45
                // becomes 0.45.
                LinearProgressIndicator(
                    progress = { appUpdateState.progressPercent / 100f },
                    color = candleOrange,
                    modifier = Modifier.fillMaxWidth()
                )
                Text("Downloading ${appUpdateState.progressPercent}%", color = TextGray)
            }
            appUpdateState.available -> {
                // A null versionName leaves the gap empty, giving "Version  is available".
                Text("Version ${appUpdateState.versionName.orEmpty()} is available", color = Color.White)
                Button(
                    onClick = { viewModel.downloadUpdate() },
                    colors = ButtonDefaults.buttonColors(containerColor = candleOrange)
                ) { Text("Download Update") }
            }
        }
        // The message and error lines are shown whenever they are non-null, independent of which
        // branch above was chosen.
        appUpdateState.message?.let { Text(it, color = TextGray) }
        appUpdateState.error?.let { Text(it, color = ErrorRed) }
        Row {
            // Disabled while a check or download is running, so a new check cannot start during
            // either.
            OutlinedButton(
                onClick = { viewModel.checkForUpdate() },
                enabled = !appUpdateState.checking && !appUpdateState.downloading
            ) { Text("Check for Updates", color = Color.White) }
            // Takes the remaining row width, keeping the button at the start edge.
            Spacer(Modifier.weight(1f))
        }
    }
}

/** An availability flag: nothing until checked, then free or taken. */
@Composable
private fun Availability(available: Boolean?, freeText: String, takenText: String) {
    // Tri-state result: true means free, false means taken, and null means not yet known and shows
    // nothing.
    when (available) {
        true -> Text(freeText, color = FreeGreen, fontSize = 12.sp)
        false -> Text(takenText, color = ErrorRed, fontSize = 12.sp)
        null -> Unit
    }
}
