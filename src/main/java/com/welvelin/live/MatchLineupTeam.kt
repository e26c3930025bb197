/*
 * Holds one team's lineup; starters and substitutes are player records, while currentOnField holds
 * plain strings.
 */
package com.welvelin.live

data class MatchLineupTeam(
    val teamName: String = "",
    val configured: Boolean = false,
    val starters: List<MatchLineupPlayer> = emptyList(),
    val substitutes: List<MatchLineupPlayer> = emptyList(),
    val squadCount: Int = 0,
    val currentOnField: List<String> = emptyList()
)
