/*
 * Immutable record of one match's two teams and final scores, with every field defaulted.
 */
package com.welvelin.live

data class H2HMatch(
    val id: String = "",
    val matchDate: String = "",
    val matchTime: String = "",
    val teamA: String = "",
    val teamB: String = "",
    val scoreA: Int = 0,
    val scoreB: Int = 0
)
