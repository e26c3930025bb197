/*
 * Immutable predicted home and away scores, with an update time kept as text.
 */
package com.welvelin.live

data class ScorePredictionValue(
    val homeScore: Int = 0,
    val awayScore: Int = 0,
    val updatedAt: String = "",
)
