/*
 * Pairs a player's details with a list of history events, and each property has a default.
 */
package com.welvelin.live

data class PlayerStatsResponse(
    val player: PlayerDetail = PlayerDetail(),
    val history: List<PlayerHistoryEvent> = emptyList()
)
