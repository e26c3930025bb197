/*
 * Holds one match's discipline state: its status, both team names, and suspended and issued
 * SuspensionItem lists, all defaulting to empty values.
 */
package com.welvelin.live

data class MatchDisciplineStatus(
  val ok: Boolean = false,

  val matchId: String = "",

  val status: String = "",

  val teamA: String = "",

  val teamB: String = "",

  val suspended: List<SuspensionItem> = emptyList(),

  val issued: List<SuspensionItem> = emptyList()
)
