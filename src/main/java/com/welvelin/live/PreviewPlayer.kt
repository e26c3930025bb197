/*
 * Holds a player's id, name, team, position, goal, card and motm counts, plus a
 * goals-per-team-match rate.
 */
package com.welvelin.live

data class PreviewPlayer(
    val id: String = "",
    val name: String = "",
    val team: String = "",
    val position: String = "",
    val goals: Int = 0,
    val yellows: Int = 0,
    val reds: Int = 0,
    val motm: Int = 0,
    val goalsPerTeamMatch: Double = 0.0
)
