/*
 * Immutable pair of home and away scores, both defaulting to zero.
 */
package com.welvelin.live

data class ScoreValue(
    val homeScore: Int = 0,
    val awayScore: Int = 0,
)
