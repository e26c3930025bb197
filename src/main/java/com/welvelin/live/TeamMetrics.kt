/*
 * Holds one team's statistics as an immutable value object that computes nothing itself, so
 * whoever builds it must supply each figure.
 */
package com.welvelin.live

/**
 * Every parameter defaults to zero or null, so TeamMetrics() gives an empty record and callers set
 * only the fields they have, by name. Equality and copy() cover all fields, including both
 * nullable MatchStatBrief values.
 */
data class TeamMetrics(
    val played: Int = 0,
    val goalsFor: Int = 0,
    val goalsAgainst: Int = 0,
    val goalDifference: Int = 0,
    val goalsPerMatch: Double = 0.0,
    val concededPerMatch: Double = 0.0,
    val goalDiffPerMatch: Double = 0.0,
    val winRate: Double = 0.0,
    val formPoints: Int = 0,
    val formMaxPoints: Int = 0,
    val last5For: Int = 0,
    val last5Against: Int = 0,
    val currentWinStreak: Int = 0,
    val currentUnbeatenStreak: Int = 0,
    val currentScoringStreak: Int = 0,
    val longestWinStreak: Int = 0,
    val longestUnbeatenStreak: Int = 0,
    val leagueAvgGoalsFor: Double = 0.0,
    val leagueAvgGoalsAgainst: Double = 0.0,
    val attackVsLeague: Double = 0.0,
    val defenseVsLeague: Double = 0.0,
    val firstGoalMatches: Int = 0,
    val firstGoalWins: Int = 0,
    val firstGoalWinRate: Double = 0.0,
    val fellBehindMatches: Int = 0,
    val comebackPointMatches: Int = 0,
    val comebackWins: Int = 0,
    val comebackRate: Double = 0.0,
    val biggestWin: MatchStatBrief? = null,
    val highestScoringMatch: MatchStatBrief? = null
)
