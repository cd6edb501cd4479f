package com.pelmetec.player.data.remote

/** Body of the client-worker sync proxy: an action and its payload. */
data class RuntimeProxyRequest(
    val action: String,
    val payload: RuntimeProxyRequestPayload,
)
