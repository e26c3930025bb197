/*
 * Groups two team previews per match; only lastH2H is nullable, defaulting to null.
 */
package com.welvelin.live

data class MatchPreview(
    val ok: Boolean = false,
    val matchId: String = "",
    val status: String = "",
    val teamA: TeamPreview = TeamPreview(),
    val teamB: TeamPreview = TeamPreview(),
    val lastH2H: H2HMatch? = null
)
