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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ColumnScope.MatchDetailCardContent(match: LiveMatch, model: LiveViewModel) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(18.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Only the exact status "LIVE" shows the red label with the current minute. Any other
        // status goes through statusText in gold.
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
            // Both team names take weight 1f, so they split the leftover width equally and the
            // score keeps its natural width in the middle. Tapping either name opens that team
            // through the model.
            Text(
                match.teamA,
                modifier = Modifier.weight(1f).clickable { model.openTeam(match.teamA) },
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            // For example, scores 2 and 1 render as "2 - 1".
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
