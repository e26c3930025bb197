/*
 * Bundles standing rows, optional playoff info and a rule text, with every field defaulted.
 */
package com.welvelin.live

data class StandingsResponse(
    val rows: List<StandingRow> = emptyList(),
    val playoff: PlayoffInfo? = null,
    val playoffRule: String = ""
)
