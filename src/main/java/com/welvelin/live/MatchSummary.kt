/*
 * Pairs a summary with a body text, both defaulting to empty strings.
 */
package com.welvelin.live

data class MatchSummary(
    val summary: String = "",
    val body: String = ""
)
