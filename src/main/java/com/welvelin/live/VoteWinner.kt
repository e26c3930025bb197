/*
 * A player with their team and vote count; fields default to empty strings and zero.
 */
package com.welvelin.live

data class VoteWinner(
    val playerId: String = "",
    val playerName: String = "",
    val teamName: String = "",
    val votes: Int = 0
)
