/*
 * Summarizes one match result: team names, date string and integer scores.
 */
package com.welvelin.live

data class MatchStatBrief(
    val matchId: String = "",
    val matchDate: String = "",
    val teamA: String = "",
    val teamB: String = "",
    val scoreA: Int = 0,
    val scoreB: Int = 0
)
