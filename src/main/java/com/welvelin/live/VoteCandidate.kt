/*
 * One vote candidate with captain and goalkeeper flags; every field defaults to empty or false.
 */
package com.welvelin.live

data class VoteCandidate(
    val id: String = "",
    val teamName: String = "",
    val name: String = "",
    val isCaptain: Boolean = false,
    val isGoalkeeper: Boolean = false
)
