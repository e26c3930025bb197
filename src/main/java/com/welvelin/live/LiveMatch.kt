/*
 * Immutable live match state with teams, scores, status and period; every field has a default.
 */
package com.welvelin.live

data class LiveMatch(
    val id: String = "",
    val matchNo: String = "",
    val matchDate: String = "",
    val dayName: String = "",
    val matchTime: String = "",
    val teamA: String = "",
    val teamB: String = "",
    val scoreA: Int = 0,
    val scoreB: Int = 0,
    val status: String = "SCHEDULED",
    val period: Int = 0,

    val startedAt: String? = null,
    val secondHalfStartedAt: String? = null
)
