/*
 * Immutable goal count for one player, labelled with team and name.
 */
package com.welvelin.live

data class ScorerStat(
    val playerId: String = "",
    val teamName: String = "",
    val playerName: String = "",
    val goals: Int = 0,
)
