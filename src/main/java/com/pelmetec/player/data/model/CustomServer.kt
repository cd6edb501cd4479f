package com.pelmetec.player.data.model

import com.squareup.moshi.JsonClass

/**
 * Custom server configuration
 */
@JsonClass(generateAdapter = true)
data class CustomServer(
    val id: String,
    val name: String,
    val type: String,
    val quality: String,
    val language: String,
    val url: String,
    val isDefault: Boolean,
    val isEnabled: Boolean = true,
    var status: String = "working"
)
