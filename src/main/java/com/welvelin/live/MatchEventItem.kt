/*
 * Draws one match event as a row: an icon picked from the event type or card type, a bold title
 * with the minute and players, a grey subtitle with the team and details and, for observers only,
 * a delete button. From the view model it uses only isObserver and deleteEvent.
 */
package com.welvelin.live

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun ColumnScope.MatchEventItem(
    event: MatchEvent,
    model: LiveViewModel
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Order matters: any event that is neither GOAL nor SUBSTITUTION, a CARD included, reaches
        // the cardType test and gets one of the last two icons, chosen only by an exact match on
        // that literal.
        val icon = when {
            event.type == "GOAL" -> "\u26bd"
            event.type == "SUBSTITUTION" -> "\ud83d\udd04"
            event.cardType == "Direkt K\u0131rm\u0131z\u0131" -> "\ud83d\udfe5"
            else -> "\ud83d\udfe8"
        }

        Text(
            text = icon,
            fontSize = 22.sp
        )

        Spacer(modifier = Modifier.width(8.dp))

        // weight(1f) gives the text column the width left over, which keeps the delete button at
        // the row's end.
        Column(modifier = Modifier.weight(1f)) {
            val title = if (event.type == "SUBSTITUTION") {
                "${event.minute}\u2032 ${event.playerOut} \u2192 ${event.playerIn}"
            } else {
                "${event.minute}\u2032 ${event.playerName}"
            }

            // Types other than CARD and SUBSTITUTION show only teamName; a substitution adds one
            // more segment when goalkeeperChange is true.
            val subtitle = when (event.type) {
                "CARD" -> "${event.teamName} \u2022 ${event.cardType}"
                "SUBSTITUTION" ->
                    "${event.teamName} \u2022 Oyuncu de\u011fi\u015fikli\u011fi" +
                            if (event.goalkeeperChange) " \u2022 Kaleci de\u011fi\u015fikli\u011fi" else ""

                else -> event.teamName
            }

            Text(text = title, fontWeight = FontWeight.Bold)
            Text(
                text = subtitle,
                color = Color.LightGray,
                fontSize = 12.sp
            )
        }
        // isObserver() is read on every recomposition, so the button appears or disappears with
        // it.
        if (model.isObserver()) {
            TextButton(
                onClick = { model.deleteEvent(event) }
            ) {
                Text("Sil")
            }
        }
    }

}
