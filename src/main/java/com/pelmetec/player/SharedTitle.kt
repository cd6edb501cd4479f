package com.pelmetec.player

/** A title reference decoded from a PelmeTec watch link. */
internal data class SharedTitle(
    val type: String,
    val id: Int,
    val season: Int = 1,
    val episode: Int = 1,
    val party: String = ""
)
