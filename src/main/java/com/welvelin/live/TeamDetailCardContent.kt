/*
 * Draws a team's detail card in Compose. The header row shows the team name, a standings summary
 * and form badges, and a row of four equal-width metric tiles sits below it. The class holds the
 * stats response, a standing row that may be null and the metrics already worked out. Content is
 * an extension on ColumnScope, so it can only be called from inside a Column.
 */
package com.welvelin.live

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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class TeamDetailCardContent(
    private val response: TeamStatsResponse,
    private val standingRow: StandingRow?,
    private val teamMetrics: TeamMetrics,
) {
    @Composable
    fun ColumnScope.Content() {
        Column(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives this column the width that is left over, so FormBadges keeps
                // its natural size at the right edge.
                Column(modifier = Modifier.weight(1f)) {
                    Text(text = response.team, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
                    // When standingRow is null, orEmpty gives "", so the grey Text below is still
                    // composed but shows nothing.
                    val standingText = standingRow?.let {
                        "${it.position}. sıra • ${it.points} puan • ${it.won}G ${it.drawn}B ${it.lost}M"
                    }.orEmpty()
                    Text(text = standingText, color = Color.LightGray, fontSize = 11.sp)
                }
                FormBadges(form = response.form)
            }

            Spacer(modifier = Modifier.height(8.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each tile has weight(1f), so the four tiles split the row width equally after
                // the 6.dp gaps.
                MetricTile("O", teamMetrics.played.toString(), Modifier.weight(1f))
                MetricTile("A", teamMetrics.goalsFor.toString(), Modifier.weight(1f))
                MetricTile("Y", teamMetrics.goalsAgainst.toString(), Modifier.weight(1f))
                // Only a positive difference gets an explicit plus sign. A negative value keeps
                // the minus from its string form, so 5 shows as "+5", -3 as "-3" and 0 as "0".
                MetricTile("AV", (if (teamMetrics.goalDifference > 0) "+" else "") + teamMetrics.goalDifference, Modifier.weight(1f))
            }
        }
    }
}
