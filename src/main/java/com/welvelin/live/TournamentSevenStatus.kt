/*
 * Holds one snapshot of the tournament seven vote: open and published flags, ballot and selection
 * totals, the last vote time and the caller's own ballot. It also carries several player lists,
 * role rankings and position counts.
 */
package com.welvelin.live

/**
 * Every field has a default, so a no-argument instance means a closed, empty vote with ok false.
 */
data class TournamentSevenStatus(
    val ok: Boolean = false,
    val votingOpen: Boolean = false,
    val resultsPublished: Boolean = false,
    val totalBallots: Int = 0,
    val totalSelections: Int = 0,
    val lastVoteAt: String = "",
    val myBallot: TournamentSevenBallot = TournamentSevenBallot(),
    val candidates: List<PlayerOverviewStat> = emptyList(),
    val fanSeven: List<PlayerOverviewStat> = emptyList(),
    val roleRankings: TournamentRoleRankings = TournamentRoleRankings(),
    val statSeven: List<PlayerOverviewStat> = emptyList(),
    val positionCounts: TournamentPositionCounts = TournamentPositionCounts()
)
