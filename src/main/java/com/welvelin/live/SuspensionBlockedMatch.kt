/*
 * Holds one match's date, time, both teams and status, each defaulting to an empty string.
 */
package com.welvelin.live

data class SuspensionBlockedMatch(
    val id: String = "",
    val matchDate: String = "",
    val matchTime: String = "",
    val teamA: String = "",
    val teamB: String = "",
    val status: String = ""
)
