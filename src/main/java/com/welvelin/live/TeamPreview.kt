/*
 * Bundles one team's preview figures with league averages for comparison, plus the form, streak
 * and top-player lists.
 */
package com.welvelin.live

/**
 * standing defaults to null, so readers must handle a team without a StandingRow.
 */
data class TeamPreview(
    val team: String = "",
    val standing: StandingRow? = null,
    val cleanSheets: Int = 0,
    val avgScored: Double = 0.0,
    val avgConceded: Double = 0.0,
    val goalDiffPerMatch: Double = 0.0,
    val winRate: Double = 0.0,
    val formPoints: Int = 0,
    val last5For: Int = 0,
    val last5Against: Int = 0,
    val leagueAvgFor: Double = 0.0,
    val leagueAvgAgainst: Double = 0.0,
    val form: List<String> = emptyList(),
    val streaks: List<String> = emptyList(),
    val topPlayers: List<PreviewPlayer> = emptyList(),
)
