/*
 * Builds a fixed, ordered list of eight SportsServer entries; one of them also passes a third
 * argument.
 */
package com.pelmetec.player.data.model

fun defaultSportsServers(): List<SportsServer> = listOf(
    SportsServer("kobra", "Kobra"),
    SportsServer("raptor", "Raptor"),
    SportsServer("falcon", "Falcon"),
    SportsServer("phoenix", "Phoenix"),
    SportsServer("timstreams", "Aegon", "(4k)"),
    SportsServer("titan", "Titan"),
    SportsServer("scorpion", "Scorpion"),
    SportsServer("viper", "Viper")
)
