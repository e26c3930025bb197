/*
 * Match stream state; every field has a default, so a bare instance is not ok, disabled and has no
 * stream.
 */
package com.welvelin.live

data class MatchStreamStatus(
    val ok: Boolean = false,
    val enabled: Boolean = false,
    val matchId: String = "",
    val status: String = "",
    val teamA: String = "",
    val teamB: String = "",
    val hasStream: Boolean = false,
    val stream: MatchStream? = null
)
