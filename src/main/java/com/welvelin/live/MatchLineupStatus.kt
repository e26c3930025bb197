/*
 * Pairs a match's id and status with one MatchLineupTeam per side, each built with no arguments by
 * default.
 */
package com.welvelin.live

data class MatchLineupStatus(
  val matchId: String = "",

  val status: String = "",

  val teamA: MatchLineupTeam = MatchLineupTeam(),

  val teamB: MatchLineupTeam = MatchLineupTeam()
)
