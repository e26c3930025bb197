/*
 * Shows one goal or card event from a player's history as a single row. A fixed-width type label
 * sits on the left, the minute, date and scoreline are stacked in the middle, and a chevron sits
 * at the end. The label text and its colour both depend on the exact event type string, and gold
 * is used only for goals.
 */
package com.welvelin.live

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class PlayerDetailEventRow(private val event: PlayerHistoryEvent) {

    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier.padding(horizontal = 11.dp, vertical = 9.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Goals are labelled directly; cards fall back to a generic label when no card type is known
            val label = when {
                event.type == "GOAL" -> "GOL"
                // Any type other than exactly "GOAL" is treated as a card here, including types
                // the code does not recognise.
                event.cardType.isBlank() -> "KART"
                else -> event.cardType
            }
            Text(
                label,
                color = if (event.type == "GOAL") Gold else Color(0xFFE0AFAF),
                fontSize = 10.sp,
                fontWeight = FontWeight.ExtraBold,
                modifier = Modifier.width(62.dp)
            )
            // The weight gives this column all the width left after the 62dp label and the
            // chevron, which keeps the chevron at the right edge.
            Column(Modifier.weight(1f)) {
                // For example, minute 67 gives "67′ • " followed by the match date.
                Text(event.minute.toString() + "′ • " + event.matchDate, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                Text(
                    event.teamA + " " + event.scoreA.toString() + "-" + event.scoreB.toString() + " " + event.teamB,
                    color = Color.LightGray,
                    fontSize = 10.sp
                )
            }
            Text("›", color = Color.Gray)
        }
    }
}
