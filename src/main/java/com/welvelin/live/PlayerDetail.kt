/*
 * Carries one player's details as immutable values; rate fields such as goalsPer60 are stored as
 * given and not computed here.
 */
package com.welvelin.live

/**
 * Every property has a default, so PlayerDetail() gives empty strings, false flags and zeros, and
 * copy() can change single fields.
 */
data class PlayerDetail(
    val id: String = "",
    val teamName: String = "",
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
    val goalMatches: Int = 0,
    val last5Goals: Int = 0,
    val teamPosition: Int = 0,
    val teamPoints: Int = 0,
    val appearances: Int = 0,
    val starts: Int = 0,
    val subAppearances: Int = 0,
    val minutes: Int = 0,
    val trackedMatches: Int = 0,
    val goalsPerAppearance: Double = 0.0,
    val goalsPer60: Double = 0.0
)
