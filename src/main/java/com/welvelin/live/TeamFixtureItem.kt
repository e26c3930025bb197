package com.welvelin.live

/**
 * Holds one fixture's date, time, teams and scores; the scores default to zero and the status to
 * SCHEDULED.
 */
data class TeamFixtureItem(
    val id: String = "",
    val matchDate: String = "",
    val matchTime: String = "",
    val teamA: String = "",
    val teamB: String = "",
    val scoreA: Int = 0,
    val scoreB: Int = 0,
    val status: String = "SCHEDULED"
)
