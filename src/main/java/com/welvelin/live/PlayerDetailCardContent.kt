/*
 * Renders a player's detail card: the name, a tappable team line, two rows of four metric tiles
 * and a footnote. The composable invoke is called with the enclosing ColumnScope and reads only
 * the PlayerDetail and LiveViewModel passed in at construction. One flag, computed on each
 * composition, decides whether five of the tiles and the footnote show lineup-derived figures or
 * fallback goal and card counts. Both rows hold four tiles in either case.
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Holds the detail to display and the view model that receives team taps; this class changes
 * neither of them.
 */
internal class PlayerDetailCardContent(
    private val detail: PlayerDetail,
    private val model: LiveViewModel
) {
    @Composable
    fun invoke(columnScope: ColumnScope) {
        with(columnScope) {
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(13.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(detail.name, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
                // The captain marker is appended only when isCaptain is true, but the click
                // handler passes the bare teamName, so the suffix never reaches openTeam.
                Text(
                    detail.teamName + if (detail.isCaptain) " • Kaptan" else "",
                    Modifier.clickable { model.openTeam(detail.teamName) },
                    color = Color.LightGray,
                    fontSize = 11.sp
                )
                Spacer(Modifier.height(10.dp))
                // Lineup-based stats are only shown once any appearance, minute or start has been recorded
                val hasLineupStats = detail.appearances > 0 || detail.minutes > 0 || detail.starts > 0
                // Each tile has weight 1f, so the four split the width left after three 6dp gaps;
                // on a 360dp-wide row that is (360 - 18) / 4 = 85.5dp per tile.
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    MetricTile("Gol", detail.goals.toString(), Modifier.weight(1f))
                    // With appearances 0, minutes 0 and starts 2, the flag is true, so this tile
                    // shows "Oynadığı maç" with the value 0 rather than goalsPerTeamMatch.
                    MetricTile(
                        if (hasLineupStats) "Oynadığı maç" else "Gol / takım maçı",
                        if (hasLineupStats) detail.appearances.toString() else oneDecimal(detail.goalsPerTeamMatch),
                        Modifier.weight(1f)
                    )
                    MetricTile(
                        if (hasLineupStats) "İlk 7" else "Son 5 gol",
                        if (hasLineupStats) detail.starts.toString() else detail.last5Goals.toString(),
                        Modifier.weight(1f)
                    )
                    MetricTile("MOTM", detail.motm.toString(), Modifier.weight(1f))
                }
                Spacer(Modifier.height(6.dp))
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // The second row mirrors the first: minutes and goalsPer60 replace goalMatches
                    // and yellows only when the flag is set, and the red-card and team-position
                    // tiles never change.
                    MetricTile(
                        if (hasLineupStats) "Dakika" else "Gol attığı maç",
                        if (hasLineupStats) detail.minutes.toString() else detail.goalMatches.toString(),
                        Modifier.weight(1f)
                    )
                    MetricTile(
                        if (hasLineupStats) "Gol / 60 dk" else "Sarı",
                        if (hasLineupStats) oneDecimal(detail.goalsPer60) else detail.yellows.toString(),
                        Modifier.weight(1f)
                    )
                    MetricTile("Kırmızı", detail.reds.toString(), Modifier.weight(1f))
                    // A teamPosition of zero or below shows a dash instead of the number.
                    MetricTile(
                        "Takım sırası",
                        if (detail.teamPosition > 0) detail.teamPosition.toString() else "—",
                        Modifier.weight(1f)
                    )
                }
                // The footnote follows the same flag, so its explanation matches whichever set of
                // tiles is shown.
                Text(
                    if (hasLineupStats) {
                        "Maç/süre verileri resmî maç kadrosu ve oyuncu değişikliklerinden hesaplanır."
                    } else {
                        "Maç kadrosu takibi başlamadan önceki karşılaşmalar için süre uydurulmaz."
                    },
                    Modifier.padding(top = 8.dp),
                    color = Color(0xFF7F8994),
                    fontSize = 9.sp
                )
            }
        }
    }
}
