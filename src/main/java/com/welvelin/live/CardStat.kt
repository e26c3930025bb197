package com.welvelin.live

/**
 * Same shape as ScorerStat, with yellow and red counts in place of goals.
 */
data class CardStat(
    val playerId: String = "",
    val teamName: String = "",
    val playerName: String = "",
    val yellows: Int = 0,
    val reds: Int = 0,
)
