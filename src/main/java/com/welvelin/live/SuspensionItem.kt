/*
 * Records one player's suspension: its source match and event, the automatic, imposed, served and
 * remaining match counts, an admin override with its note, an active flag and the matches it
 * blocks.
 */
package com.welvelin.live

data class SuspensionItem(
    val id: String = "",
    val sourceMatchId: String = "",
    val sourceEventId: String = "",
    val playerId: String = "",
    val playerName: String = "",
    val teamName: String = "",
    val reason: String = "",
    val autoMatches: Int = 0,
    val imposedMatches: Int = 0,
    val servedMatches: Int = 0,
    val remainingMatches: Int = 0,
    val adminOverride: Boolean = false,
    val adminNote: String = "",
    val active: Boolean = false,
    val blockedMatches: List<SuspensionBlockedMatch> = emptyList()
)
