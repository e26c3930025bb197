package com.welvelin.live

/* -------------------- MATCH LINEUPS -------------------- */

data class MatchLineupPlayer(
  val playerId: String = "",

  val playerName: String = "",

  val teamName: String = "",

  val squadRole: String = "",

  val sortOrder: Int = 0
)
