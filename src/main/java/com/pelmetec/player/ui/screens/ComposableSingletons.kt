/*
 * Keeps fixed composable lambdas as fields of one object, so each title, button label and icon is
 * built once and the same instance is returned on every read. Lambdas with a RowScope receiver can
 * only be called inside a RowScope, while the rest take no receiver.
 */
package com.pelmetec.player.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.pelmetec.player.ui.theme.TextGray

/**
 * None of the RowScope receivers are used in the lambda bodies, so this warning is silenced for
 * the whole object.
 */
@Suppress("UnusedReceiverParameter")
object ComposableSingletons {
    /**
     * Calling this emits no UI at all.
     */
    internal val emptyPlayerScreenContent: @Composable () -> Unit = {

    }

    /**
     * Gray text comes from the theme's TextGray color.
     */
    internal val dismissButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Dismiss", color = TextGray)
    }

    internal val selectSubtitlesTitle: @Composable () -> Unit = {
        Text("Select Playback Subtitles")
    }

    internal val partyCodeTitle: @Composable () -> Unit = {
        Text("Party code")
    }

    internal val joinButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Join", fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }

    // Icon here is the screen package's own Icon from HomeScreen.kt
    internal val copyRoomLinkIcon: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.ContentCopy, contentDescription = null, modifier = Modifier.size(17.dp))
    }

    /**
     * The same 17dp icon as copyRoomLinkIcon, then a 6dp gap, then the label, placed in that order
     * by the enclosing RowScope layout.
     */
    internal val copyRoomLinkButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.ContentCopy, contentDescription = null, modifier = Modifier.size(17.dp))
        Spacer(Modifier.width(6.dp))
        Text("Copy room link")
    }

    internal val leaveButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Leave", color = TextGray, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }

    internal val messageTitle: @Composable () -> Unit = {
        Text("Message")
    }


    /**
     * A null contentDescription gives accessibility services no label for this icon, unlike
     * sendLiveChatIcon.
     */
    internal val sendIcon: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Send, contentDescription = null, modifier = Modifier.size(18.dp))
    }

    // Uses the Material 3 Icon rather than the screen package's own Icon
    internal val hideLiveChatIcon: @Composable () -> Unit = {
        androidx.compose.material3.Icon(Icons.Default.Close, contentDescription = "Hide live chat", modifier = Modifier.size(19.dp), tint = TextGray)
    }

    /**
     * Same Send icon as sendIcon, but 20dp and with a spoken description.
     */
    internal val sendLiveChatIcon: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Send, contentDescription = "Send live chat", modifier = Modifier.size(20.dp))
    }
}
