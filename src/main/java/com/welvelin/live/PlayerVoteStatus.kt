/*
 * Holds one match's player-vote state: whether voting is open, its timing, the caller's vote, the
 * candidates, and an optional winner.
 */
package com.welvelin.live

/**
 * Every property has a default, so a no-argument constructor exists; winner stays null until set.
 */
data class PlayerVoteStatus(
    val matchId: String = "",
    val status: String = "",
    val voteOpen: Boolean = false,
    val openedAt: String = "",
    val closesAt: String = "",
    val secondsRemaining: Int = 0,
    val hasVoted: Boolean = false,
    val votedPlayerId: String = "",
    val totalVotes: Int = 0,
    val candidates: List<VoteCandidate> = emptyList(),
    val winner: VoteWinner? = null
)
