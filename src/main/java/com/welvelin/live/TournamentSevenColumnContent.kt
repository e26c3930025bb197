/*
 * Draws seven lineup slot buttons in four rows: a centred goalkeeper slot, then two-slot rows for
 * defence, midfield and forward. Each button looks up its value in slotDraft under a fixed key
 * such as "DEF1", receives byId to resolve it, and is marked active when activeSlot holds that
 * key. The three MutableStates come from the constructor, so their owner sees each tap, and
 * because they are read during composition, changing them recomposes the buttons.
 */
package com.welvelin.live

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Card content of the seven-a-side lineup: one goalkeeper slot, then pairs of defence, midfield and forward slots.
// Tapping a slot makes it the active slot and clears the search text.
internal class TournamentSevenColumnContent(private val byId: Map<String, PlayerOverviewStat>, private val activeSlot: MutableState<String>, private val search: MutableState<String>, private val slotDraft: MutableState<Map<String, String>>) {
    /**
     * The invoke operator lets an instance be called like a composable function.
     */
    @Composable
    operator fun invoke(cardScope: ColumnScope) {

    // The 10.dp padding and the 7.dp vertical gap set the spacing between the four rows.
    Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(10.dp),
                verticalArrangement = Arrangement.spacedBy(7.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top
                ) {
                    // The keeper button is sized to 52% of the row width and centred by the row.
                    // orEmpty passes "" for a key missing from slotDraft, so an unfilled slot
                    // never reaches SevenSlotButton as null.
                    SevenSlotButton("Kaleci", slotDraft.value["GK1"].orEmpty(), byId, activeSlot.value == "GK1", Modifier.fillMaxWidth(0.52f)) {
                        activeSlot.value = "GK1"
                        // Each tap both selects a slot and empties the search text, so a query
                        // typed for one slot does not carry over to the next.
                        search.value = ""
                    }
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(7.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Equal weights give both defenders the same width once the 7.dp gap is taken
                    // out, and the midfield and forward rows use the same split.
                    SevenSlotButton("Savunma 1", slotDraft.value["DEF1"].orEmpty(), byId, activeSlot.value == "DEF1", Modifier.weight(1f)) {
                        activeSlot.value = "DEF1"
                        search.value = ""
                    }
                    SevenSlotButton("Savunma 2", slotDraft.value["DEF2"].orEmpty(), byId, activeSlot.value == "DEF2", Modifier.weight(1f)) {
                        activeSlot.value = "DEF2"
                        search.value = ""
                    }
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(7.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    SevenSlotButton("Orta Saha 1", slotDraft.value["MID1"].orEmpty(), byId, activeSlot.value == "MID1", Modifier.weight(1f)) {
                        activeSlot.value = "MID1"
                        search.value = ""
                    }
                    SevenSlotButton("Orta Saha 2", slotDraft.value["MID2"].orEmpty(), byId, activeSlot.value == "MID2", Modifier.weight(1f)) {
                        activeSlot.value = "MID2"
                        search.value = ""
                    }
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(7.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    SevenSlotButton("Forvet 1", slotDraft.value["FWD1"].orEmpty(), byId, activeSlot.value == "FWD1", Modifier.weight(1f)) {
                        activeSlot.value = "FWD1"
                        search.value = ""
                    }
                    SevenSlotButton("Forvet 2", slotDraft.value["FWD2"].orEmpty(), byId, activeSlot.value == "FWD2", Modifier.weight(1f)) {
                        activeSlot.value = "FWD2"
                        search.value = ""
                    }
                }
            }
    }
}
