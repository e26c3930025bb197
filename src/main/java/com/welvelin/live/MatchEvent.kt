/*
 * Records one in-match event by type, team, player and minute; every field defaults to empty,
 * false or zero.
 */
package com.welvelin.live

data class MatchEvent(
  val id: String = "",
  val type: String = "",
  val teamName: String = "",
  val playerName: String = "",
  val cardType: String = "",
  val playerOut: String = "",
  val playerIn: String = "",
  val goalkeeperChange: Boolean = false,
  val minute: Int = 0,
  val createdAt: String = ""
)
