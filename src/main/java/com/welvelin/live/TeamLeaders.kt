package com.welvelin.live

/**
 * TeamLeaders — a team's top performers in each category.
 *
 * @param scorer Top scorer for this team, or null.
 * @param motm Man of the Match for this team, or null.
 * @param cards Player leading the cards category for this team, or null.
 */
data class TeamLeaders(
    val scorer: PlayerOverviewStat? = null,
    val motm: PlayerOverviewStat? = null,
    val cards: PlayerOverviewStat? = null
)
