/*
 * Holds one playoff pairing: two team names and a label, all empty by default.
 */
package com.welvelin.live

data class PlayoffPair(
    val teamA: String = "",
    val teamB: String = "",
    val label: String = ""
)
