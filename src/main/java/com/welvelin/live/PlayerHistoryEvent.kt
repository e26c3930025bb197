/*
 * Pairs one player event with its match's date, teams and score; every field has a default.
 */
package com.welvelin.live

data class PlayerHistoryEvent(
    val type: String = "",
    val cardType: String = "",
    val minute: Int = 0,
    val matchId: String = "",
    val matchDate: String = "",
    val teamA: String = "",
    val teamB: String = "",
    val scoreA: Int = 0,
    val scoreB: Int = 0
)
