/*
 * Immutable record of one player's figures within a team: role flags, goal, card and appearance
 * counts, and per-match rates stored as supplied, not computed here.
 */
package com.welvelin.live

/**
 * Every property has a default, so TeamPlayerStats() builds an all-zero, empty-string instance.
 */
data class TeamPlayerStats(
    val id: String = "",
    val name: String = "",
    val sicil: String = "",
    val isCaptain: Boolean = false,
    val isGoalkeeper: Boolean = false,
    val position: String = "",
    val positionLabel: String = "",
    val goals: Int = 0,
    val yellows: Int = 0,
    val reds: Int = 0,
    val motm: Int = 0,
    val teamPlayed: Int = 0,
    val goalsPerTeamMatch: Double = 0.0,
    val appearances: Int = 0,
    val starts: Int = 0,
    val subAppearances: Int = 0,
    val minutes: Int = 0,
    val trackedMatches: Int = 0,
    val goalsPerAppearance: Double = 0.0,
    val goalsPer60: Double = 0.0,
)
