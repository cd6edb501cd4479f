/*
 * Holds a server's id and name, plus an optional sublabel that defaults to null.
 */
package com.pelmetec.player.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SportsServer(
    val id: String,
    val name: String,
    val sublabel: String? = null,
)
