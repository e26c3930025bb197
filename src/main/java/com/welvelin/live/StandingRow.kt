/*
 * Immutable row of a league table, holding position, results, goals for and against, goal
 * difference and points.
 */
package com.welvelin.live

/**
 * The goal difference is stored as given, not computed from gf and ga.
 */
data class StandingRow(
    val position: Int = 0,
    val team: String = "",
    val played: Int = 0,
    val won: Int = 0,
    val drawn: Int = 0,
    val lost: Int = 0,
    val gf: Int = 0,
    val ga: Int = 0,
    val gd: Int = 0,
    val points: Int = 0,
    val live: Boolean = false,
    val playoff: Boolean = false,
)
