/*
 * One integer count per position group, each defaulting to zero.
 */
package com.welvelin.live

data class TournamentPositionCounts(
    val GK: Int = 0,
    val DEF: Int = 0,
    val MID: Int = 0,
    val FWD: Int = 0
)
