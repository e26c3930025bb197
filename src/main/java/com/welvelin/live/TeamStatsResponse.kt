/*
 * Groups a team's standing, form, fixtures, players, metrics and leaders in one value.
 */
package com.welvelin.live

data class TeamStatsResponse(
    val team: String = "",
    val standing: StandingRow? = null,
    val form: List<String> = emptyList(),
    val pastMatches: List<TeamFixtureItem> = emptyList(),
    val upcomingMatches: List<TeamFixtureItem> = emptyList(),
    val players: List<TeamPlayerStats> = emptyList(),
    val metrics: TeamMetrics = TeamMetrics(),
    val leaders: TeamLeaders = TeamLeaders()
)
