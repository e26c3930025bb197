/*
 * Draws a header row with the active entry's label in upper case, a hint line beneath it, and a
 * clear button. The button appears only when the active slot's draft text is not blank. Two
 * caller-owned states are shared: a draft map keyed by slot and the key of the active slot.
 * Clearing builds a new map instead of changing the old one, so the state gets a new value and
 * Compose recomposes.
 */
package com.welvelin.live

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

    internal class TournamentSevenSearchHeader(
        private val slotDraft: MutableState<Map<String, String>>,
        private val activeSlot: MutableState<String>,
        private val activeMeta: Triple<String, String, String>,
    ) {
        @Composable
        operator fun invoke(scope: LazyItemScope) {
            Row(
                Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the text column all the remaining width, which keeps the button
                // at the row's end.
                Column(Modifier.weight(1f)) {
                    Text(
                        activeMeta.third.uppercase(),
                        color = Gold,
                        fontWeight = FontWeight.ExtraBold,
                        fontSize = 11.sp,
                    )
                    Text(
                        "için tüm oyuncularda ara",
                        color = Color.LightGray,
                        fontSize = 9.sp,
                    )
                }
                // A missing key gives null, which orEmpty turns into an empty string. The button
                // is therefore hidden both for absent drafts and for whitespace-only ones.
                if (slotDraft.value[activeSlot.value].orEmpty().isNotBlank()) {
                    TextButton(
                        onClick = {
                            // Clear the draft entry of the slot that is active at click time
                            val draft = slotDraft.value.toMutableMap()
                            draft[activeSlot.value] = ""
                            slotDraft.value = draft.toMap()
                        },
                        content = { Text("Temizle") },
                    )
                }
            }
        }
    }
