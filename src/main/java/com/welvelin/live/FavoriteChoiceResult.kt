package com.welvelin.live

/**
 * One favourite choice (home, draw or away) with its votes; the defaults stand for a missing entry.
 */
data class FavoriteChoiceResult(
    val choice: String = "",
    val team: String = "",
    val votes: Int = 0,
    val percent: Double = 0.0
)
