package com.welvelin.live

import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

/**
 * Card only sets the dark container colour; all four arguments pass unchanged to
 * TournamentSevenColumnContent, which shares the caller's MutableState holders.
 */
@Composable
internal fun TournamentSevenSlotsCard(
        byId: Map<String, PlayerOverviewStat>,
        activeSlot: MutableState<String>,
        search: MutableState<String>,
        slotDraft: MutableState<Map<String, String>>
) {
    Card(
            colors = CardDefaults.cardColors(containerColor = Color(0xFF101914))
    ) { TournamentSevenColumnContent(byId, activeSlot, search, slotDraft)(this) }
}
