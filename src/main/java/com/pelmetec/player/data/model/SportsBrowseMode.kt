/*
 * Lists the two browse modes, MATCHES and REPLAYS, in ordinal order.
 */
package com.pelmetec.player.data.model

enum class SportsBrowseMode {
    MATCHES,
    REPLAYS,
}
