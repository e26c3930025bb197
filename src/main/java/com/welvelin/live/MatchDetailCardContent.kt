/*
 * Draws a live match card: a header with the status, the score and tappable team names, plus an
 * observer panel for running the match. Values are read from LiveMatch and LiveViewModel. Taps go
 * back through model.openTeam, through model.action with a period keyword, or by setting
 * MutableState flags that the caller owns. The match.status string decides what is shown and which
 * buttons are enabled.
 */
package com.welvelin.live

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ColumnScope.MatchDetailCardContent(match: LiveMatch, model: LiveViewModel) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(18.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Only the "LIVE" status shows the running minute from model.minute(), in LiveRed. Every
        // other status is mapped by statusText and shown in Gold.
        Text(
            if (match.status == "LIVE") "● CANLI • ${model.minute()}′" else statusText(match.status),
            color = if (match.status == "LIVE") LiveRed else Gold,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(12.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Both team names use weight(1f), so they split the leftover width equally. The score
            // keeps its natural width between them, which holds it at the horizontal centre of the
            // row.
            Text(
                match.teamA,
                modifier = Modifier.weight(1f).clickable { model.openTeam(match.teamA) },
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                "${match.scoreA} - ${match.scoreB}",
                fontSize = 40.sp,
                fontWeight = FontWeight.ExtraBold
            )
            Text(
                match.teamB,
                modifier = Modifier.weight(1f).clickable { model.openTeam(match.teamB) },
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

// Observer controls shown inside the match detail card: period actions and event dialogs.
@Composable
internal fun ColumnScope.ObserverControls(
    match: LiveMatch,
    model: LiveViewModel,
    goal: MutableState<Boolean>,
    card: MutableState<Boolean>,
    substitution: MutableState<Boolean>,
) {
    Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text("GÖZLEMCİ", color = Gold, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // The when has no else branch, so any status other than these three shows no period
            // button. While LIVE, period 0 or 1 offers "halftime" and period 2 or higher offers
            // "finish". For example, after "second-half" is sent, the period is expected to exceed
            // 1 so that Bitir appears.
            when (match.status) {
                "SCHEDULED" -> { Button(onClick = { model.action("start") }, content = { Text("Başlat") }); }
                "LIVE" -> { if (match.period <= 1) OutlinedButton(onClick = { model.action("halftime") }, content =  { Text("İY") }) else { OutlinedButton(onClick = { model.action("finish") }, content = { Text("Bitir") }) } }
                "HALFTIME" -> { Button(onClick = { model.action("second-half") }, content = { Text("2. Devre") }) }
            }
        }

        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // These buttons only set the caller's flags to true. Resetting the flags is left to
            // whoever reads them. All three event buttons are disabled outside "LIVE", including
            // during "HALFTIME".
            Button(
                onClick = { goal.value = true },
                enabled = match.status == "LIVE",
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF197A35)),
                content = { Text("Gol +") },
            )
            Button(
                onClick = { card.value = true },
                enabled = match.status == "LIVE",
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF8A6E00)),
                content = { Text("Kart") },
            )
        }
        Spacer(Modifier.height(8.dp))
        // The substitution button is placed on its own row after the goal and card pair. Like
        // those two, it is enabled only while the status is "LIVE".
        Button(
            onClick = { substitution.value = true },
            enabled = match.status == "LIVE",
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF285A8A)),
            content = { Text("Değişiklik") },
        )
    }
}
