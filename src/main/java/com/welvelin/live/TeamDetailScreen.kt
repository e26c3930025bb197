/*
 * Shows one team's detail screen, and also holds the scaffold, loading text and titled card that
 * other detail screens reuse. While vm.teamStats is null only the loading text is drawn. After
 * that a lazy list shows a summary card, a metrics grid, past and upcoming matches, team leaders
 * and one card per player. Taps on a leader or a player call vm.openPlayer with that player's id.
 * The top-bar arrow and system back both call vm.closeTeam. Observers also get four position
 * buttons on each player card, which call vm.updatePlayerPosition.
 */
package com.welvelin.live

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Scaffold of the detail screens: a top bar whose arrow, like the system back, calls onBack.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun DetailScaffold(title: String, onBack: () -> Unit, content: @Composable (PaddingValues) -> Unit) {
    // BackHandler is active only while this scaffold is in composition, so system back calls
    // onBack only while the detail screen is shown.
    BackHandler(onBack = onBack)
    // The content lambda gets the Scaffold's inner padding, and every caller here applies it;
    // content that skips it is drawn under the top bar.
    Scaffold(topBar = {
        TopAppBar(
            title = { Text(title, fontWeight = FontWeight.Bold, maxLines = 1) },
            navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Geri") } }
        )
    }, content = content)
}

/**
 * Centred placeholder that fills the area inside the scaffold padding; callers return it while
 * their data is still null.
 */
@Composable
internal fun Loading(pad: PaddingValues) {
    Box(Modifier.fillMaxSize().padding(pad), contentAlignment = Alignment.Center) { Text("Yükleniyor…", color = Color.LightGray) }
}

/**
 * A titled card of a detail screen.
 */
@Composable
internal fun Section(title: String, content: @Composable ColumnScope.() -> Unit) {
    // The Heading comes first in the same column as the content, so the title and every child
    // share the 6 dp spacing and 12 dp inset.
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = Panel)) {
        Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Heading(title)
            content()
        }
    }
}

/**
 * The title falls back to an empty string when no team is selected, so the top bar still draws.
 */
@Composable
fun TeamDetailScreen(vm: LiveViewModel) {
    // The early return inside the content lambda shows Loading until teamStats is set; because
    // teamStats is read here, later composition of the lambda picks up the stats once they arrive.
    DetailScaffold(vm.selectedTeam.orEmpty(), vm::closeTeam) { pad ->
        val s = vm.teamStats ?: return@DetailScaffold Loading(pad)
        // m is the metrics object shared by the summary card and the metrics section.
        val m = s.metrics
        LazyColumn(
            Modifier.fillMaxSize().padding(pad),
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The summary card wraps a TeamDetailCardContent built from the stats, standing and
            // metrics, which is created anew each time this item composes; its Content member
            // draws inside the Card.
            item {
                Card(colors = CardDefaults.cardColors(containerColor = Panel)) {
                    with(TeamDetailCardContent(s, s.standing, m)) { Content() }
                }
            }
            item {
                Section("METRİKLER") {
                    // The list holds 20 label/value pairs, and chunked(4) splits them into five
                    // full rows of four tiles; a 21st pair would start a sixth row whose single
                    // tile takes the whole width.
                    listOf(
                        "Gol / maç" to oneDecimal(m.goalsPerMatch), "Yenilen / maç" to oneDecimal(m.concededPerMatch),
                        "Averaj / maç" to oneDecimal(m.goalDiffPerMatch), "Galibiyet %" to oneDecimal(m.winRate),
                        "Form puanı" to "${m.formPoints}/${m.formMaxPoints}", "Son 5 A-Y" to "${m.last5For}-${m.last5Against}",
                        "Galibiyet serisi" to "${m.currentWinStreak}", "Yenilmezlik serisi" to "${m.currentUnbeatenStreak}",
                        "Gol serisi" to "${m.currentScoringStreak}", "En uzun G serisi" to "${m.longestWinStreak}",
                        "En uzun yenilmezlik" to "${m.longestUnbeatenStreak}",
                        "Lig ort. A/Y" to "${oneDecimal(m.leagueAvgGoalsFor)}/${oneDecimal(m.leagueAvgGoalsAgainst)}",
                        "Hücum / lig" to oneDecimal(m.attackVsLeague), "Savunma / lig" to oneDecimal(m.defenseVsLeague),
                        "İlk gol: maç/G" to "${m.firstGoalMatches}/${m.firstGoalWins}", "İlk gol G %" to oneDecimal(m.firstGoalWinRate),
                        "Geriye düştüğü" to "${m.fellBehindMatches}", "Puan çıkardığı" to "${m.comebackPointMatches}",
                        "Geri dönüş G" to "${m.comebackWins}", "Geri dönüş %" to oneDecimal(m.comebackRate)
                    ).chunked(4).forEach { row ->
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            // Each tile gets weight 1, so the tiles in a row share its width
                            // equally whatever their text length.
                            row.forEach { (label, value) -> MetricTile(label, value, Modifier.weight(1f)) }
                        }
                    }
                    // biggestWin and highestScoringMatch may be null, and a null match adds no
                    // line at all rather than an empty one.
                    listOf("En farklı galibiyet" to m.biggestWin, "En gollü maç" to m.highestScoringMatch).forEach { (label, b) ->
                        if (b != null) Text("$label: ${b.teamA} ${b.scoreA}-${b.scoreB} ${b.teamB} • ${b.matchDate}", color = Color.LightGray, fontSize = 11.sp)
                    }
                }
            }
            item {
                Section("MAÇLAR") {
                    // Past matches appear in the order of s.pastMatches; the upcoming subheading
                    // below is drawn even when there are no upcoming matches.
                    s.pastMatches.forEach { Text("${it.matchDate} • ${it.teamA} ${it.scoreA}-${it.scoreB} ${it.teamB}", fontSize = 12.sp) }
                    Text("YAKLAŞAN", color = Color.LightGray, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    s.upcomingMatches.forEach { Text("${it.matchDate} ${it.matchTime} • ${it.teamA} — ${it.teamB}", fontSize = 12.sp) }
                }
            }
            item {
                // Each leader may be null; its figure string is built before the null check but is
                // only shown when the player exists.
                val l = s.leaders
                Section("LİDERLER") {
                    // Each Triple holds a label, the leader (or null) and the figure text, so the
                    // three kinds of leader share one layout and one tap handler.
                    listOf(
                        Triple("Gol", l.scorer, "${l.scorer?.goals} gol"),
                        Triple("MOTM", l.motm, "${l.motm?.motm} MOTM"),
                        Triple("Kart", l.cards, "${l.cards?.yellows}S ${l.cards?.reds}K")
                    ).forEach { (label, p, figure) ->
                        if (p != null) Text(
                            "$label: ${p.playerName} ($figure)",
                            Modifier.clickable { vm.openPlayer(p.id) },
                            fontSize = 12.sp
                        )
                    }
                }
            }
            // The heading and each player are separate lazy items, so only the player cards on
            // screen are composed.
            item { Heading("OYUNCULAR") }
            items(s.players) { p ->
                Card(Modifier.fillMaxWidth().clickable { vm.openPlayer(p.id) }, colors = CardDefaults.cardColors(containerColor = Panel)) {
                    Column(Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
                        // Captain and goalkeeper markers are appended independently, so a captain
                        // who is also a goalkeeper shows both.
                        Text(
                            p.name + (if (p.isCaptain) " • Kaptan" else "") + (if (p.isGoalkeeper) " • Kaleci" else ""),
                            fontWeight = FontWeight.Bold
                        )
                        Text(
                            "${p.positionLabel} • ${p.goals} gol • ${p.yellows}S ${p.reds}K • ${p.motm} MOTM • ${p.appearances} maç",
                            color = Color.LightGray,
                            fontSize = 11.sp
                        )
                        // The row of position buttons appears only when vm.isObserver() is true at
                        // composition.
                        if (vm.isObserver()) Row {
                            listOf("GK", "DEF", "MID", "FWD").forEach { pos ->
                                TextButton(onClick = { vm.updatePlayerPosition(p.id, pos) }) {
                                    // The button whose code equals p.position exactly is drawn in
                                    // Gold; a position outside the four codes highlights none.
                                    Text(pos, color = if (p.position == pos) Gold else Color.LightGray, fontSize = 11.sp)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
