/*
 * Describes a playoff bracket as four quarter-final pairs and two semi-final pairs, each a
 * PlayoffPair, plus format and final text.
 */
package com.welvelin.live

/**
 * The defaults supply the fixed Turkish text and empty pairs, so a bare instance is complete.
 */
data class PlayoffInfo(
    val format: String = "İlk 8 - Çeyrek Final / Yarı Final / Final",
    val quarter1: PlayoffPair = PlayoffPair(),
    val quarter2: PlayoffPair = PlayoffPair(),
    val quarter3: PlayoffPair = PlayoffPair(),
    val quarter4: PlayoffPair = PlayoffPair(),
    val semi1: PlayoffPair = PlayoffPair(),
    val semi2: PlayoffPair = PlayoffPair(),
    val finalText: String = "Yarı final kazananları"
)
