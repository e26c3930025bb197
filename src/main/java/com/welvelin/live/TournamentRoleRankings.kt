/*
 * Separate player overview stat lists per position group, each empty by default.
 */
package com.welvelin.live

data class TournamentRoleRankings(
    val GK: List<PlayerOverviewStat> = emptyList(),
    val DEF: List<PlayerOverviewStat> = emptyList(),
    val MID: List<PlayerOverviewStat> = emptyList(),
    val FWD: List<PlayerOverviewStat> = emptyList()
)
