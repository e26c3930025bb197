/*
 * Immutable snapshot of a match's favorite-vote state, including the user's own vote and the
 * tallied results. Every field has a default.
 */
package com.welvelin.live

data class FavoriteStatus(
    val ok: Boolean = false,
    val enabled: Boolean = false,

    val matchId: String = "",
    val status: String = "",

    val votingOpen: Boolean = false,

    val teamA: String = "",
    val teamB: String = "",

    val hasVoted: Boolean = false,
    val myChoice: String = "",

    val totalVotes: Int = 0,
    val results: FavoriteResults = FavoriteResults()
)
