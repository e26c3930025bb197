/*
 * Holds string entries per position group, each list empty by default.
 */
package com.welvelin.live

data class TournamentSevenBallot(
    val GK: List<String> = emptyList(),
    val DEF: List<String> = emptyList(),
    val MID: List<String> = emptyList(),
    val FWD: List<String> = emptyList()
)
