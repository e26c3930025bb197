/*
 * Renders a collapsible play-off card as a lazy-list item, showing the bracket from the view model
 * or a fixed seeding line when none exists. The expanded flag lives in a MutableState passed in by
 * the caller, so tapping the header writes to it and Compose recomposes the body. The view model's
 * playoff value is read only while the card is expanded.
 */
package com.welvelin.live

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Holds no state of its own, so the expanded flag lasts only as long as the caller keeps its
 * MutableState.
 */
class StandingsPlayoffItem(private val playoffExpanded: MutableState<Boolean>, private val vm: LiveViewModel) {

    @Composable
    fun LazyItemScope.Content() {
                Card(colors = CardDefaults.cardColors(containerColor = Panel)) {
                    Column(Modifier.fillMaxWidth().padding(12.dp)) {
                        // Tapping anywhere on the header row flips the flag, and the trailing sign
                        // shows − when open and + when closed.
                        Row(Modifier.fillMaxWidth().clickable { playoffExpanded.value = !playoffExpanded.value }, horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) { Text("PLAY-OFF • İLK 8", color = Gold, fontWeight = FontWeight.ExtraBold); Text(if (playoffExpanded.value) "−" else "+", color = Gold, fontWeight = FontWeight.Bold) }
                        if (playoffExpanded.value) {
                            Spacer(Modifier.height(8.dp))
                            // Read into a local val so the null check below smart-casts it for the
                            // rest of that branch.
                            val p = vm.playoff
                            if (p != null) {
                                Text("ÇEYREK FİNAL", color = Color.LightGray, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                                // Quarter-finals go through PlayoffLine, one call per pairing, in
                                // order 1 to 4.
                                PlayoffLine(p.quarter1)
                                PlayoffLine(p.quarter2)
                                PlayoffLine(p.quarter3)
                                PlayoffLine(p.quarter4)
                                Spacer(Modifier.height(7.dp))
                                Text("YARI FİNAL", color = Color.LightGray, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                                // Semi-finals are plain text, with the two team values joined by
                                // an em dash.
                                Text("${p.semi1.teamA} — ${p.semi1.teamB}", fontSize = 12.sp, fontWeight = FontWeight.Bold)
                                Text("${p.semi2.teamA} — ${p.semi2.teamB}", fontSize = 12.sp, fontWeight = FontWeight.Bold)
                                Spacer(Modifier.height(7.dp))
                                Text("FİNAL: ${p.finalText}", fontSize = 12.sp, fontWeight = FontWeight.Bold)
                            } else {
                                // With no bracket, only the seeding pattern is shown: first plays
                                // eighth, second plays seventh, and so on.
                                Text("1–8 • 2–7 • 3–6 • 4–5", fontSize = 12.sp, fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                }
    }

}
