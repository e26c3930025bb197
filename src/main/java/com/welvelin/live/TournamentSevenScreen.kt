/*
 * Lets the user fill a seven-player ballot (one GK, two DEF, two MID, two FWD) from the candidates
 * in vm.tournamentSeven, and shows the results once they are published. The draft is a local map
 * from slot code to candidate id, seeded from the saved ballot. The active slot and the search
 * text choose which candidates are listed, and tapping one writes its id into the active slot. The
 * slots card, search header, search field and submit button receive the same MutableState holders,
 * so an edit in one is seen by the others. Observers also get switches that change the voting and
 * publishing settings.
 */
package com.welvelin.live

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Slot code, role (PlayerOverviewStat.position) and label of the seven slots, in ballot order.
private val sevenSlots = listOf(
    Triple("GK1", "GK", "Kaleci"), Triple("DEF1", "DEF", "Savunma 1"), Triple("DEF2", "DEF", "Savunma 2"),
    Triple("MID1", "MID", "Orta Saha 1"), Triple("MID2", "MID", "Orta Saha 2"),
    Triple("FWD1", "FWD", "Forvet 1"), Triple("FWD2", "FWD", "Forvet 2")
)
/**
 * The order GK, DEF, MID, FWD must match the order of the count and ranking lists zipped with it
 * in SevenResults; otherwise values are shown under the wrong role.
 */
private val sevenRoles = listOf("GK" to "Kaleci", "DEF" to "Savunma", "MID" to "Orta Saha", "FWD" to "Forvet")

@Composable
fun TournamentSevenScreen(vm: LiveViewModel) {
    val context = LocalContext.current
    // The voter id is computed once and kept across recompositions; it goes to both the settings
    // switches and the submit button.
    val voterId = remember { voterId(context) }
    val status = vm.tournamentSeven
    // The draft starts empty, so the ballot counts as incomplete until all seven slots hold a
    // non-blank id.
    val slotDraft = remember { mutableStateOf(mapOf<String, String>()) }
    // The active slot must be one of the codes in sevenSlots, or the lookup of activeMeta below
    // throws NoSuchElementException.
    val activeSlot = remember { mutableStateOf("GK1") }
    // An empty search trims to "", which every string contains, so all candidates for the active
    // role are listed.
    val search = remember { mutableStateOf("") }
    // The draft starts from the saved ballot: DEF [a, b] gives DEF1 = a, DEF2 = b.
    LaunchedEffect(status?.myBallot) {
        // The effect reruns whenever the saved ballot changes and replaces the whole draft, which
        // drops any unsaved picks.
        val b = status?.myBallot ?: return@LaunchedEffect
        // The index is the slot's last digit minus '1'; GK1 with an empty GK list gets "" and so
        // counts as empty.
        slotDraft.value = sevenSlots.associate { (code, role) ->
            code to when (role) { "GK" -> b.GK; "DEF" -> b.DEF; "MID" -> b.MID; else -> b.FWD }.getOrElse(code.last() - '1') { "" }
        }
    }
    DetailScaffold("TURNUVANIN 7'Sİ", vm::closeTournamentSeven) { padding ->
        if (status == null) {
            // Until the status arrives, the screen shows the view model's error if there is one,
            // and the loading text otherwise.
            Text(vm.error ?: "Yükleniyor…", Modifier.padding(padding).padding(16.dp), color = Color.LightGray)
            return@DetailScaffold
        }
        // The map resolves the ids in the draft to players for the slots card; if two candidates
        // share an id, the later one wins.
        val byId = status.candidates.associateBy { it.id }
        val activeMeta = sevenSlots.first { it.first == activeSlot.value }
        // A candidate is listed only if its position equals the active slot's role; the search
        // matches name and team joined by a space, ignoring case, so "spor" finds a player of
        // "Yıldız Spor".
        val picks = status.candidates.filter {
            it.position == activeMeta.second && "${it.playerName} ${it.teamName}".contains(search.value.trim(), ignoreCase = true)
        }
        ListColumn(Modifier.padding(padding)) {
            if (vm.isObserver()) item {
                Card(colors = CardDefaults.cardColors(containerColor = Panel)) {
                    Column(Modifier.fillMaxWidth().padding(12.dp)) {
                        Text("GÖZLEMCİ", color = Gold, fontWeight = FontWeight.Bold)
                        // Each switch sends its own new value together with the other setting's
                        // current value, so toggling one leaves the other as it was.
                        PrefSwitch("Oylama açık", status.votingOpen) { vm.updateTournamentSevenSettings(voterId, it, status.resultsPublished) }
                        PrefSwitch("Sonuçlar yayında", status.resultsPublished) { vm.updateTournamentSevenSettings(voterId, status.votingOpen, it) }
                    }
                }
            }
            // Published results are listed above the slots card.
            if (status.resultsPublished) item { SevenResults(status) }
            item { TournamentSevenSlotsCard(byId, activeSlot, search, slotDraft) }
            item {
                // A slot cleared by the search header holds "" rather than being removed, and
                // still counts as incomplete here.
                val complete = sevenSlots.all { slotDraft.value[it.first].orEmpty().isNotBlank() }
                // The last argument is true when the saved ballot differs from a
                // default-constructed TournamentSevenBallot.
                TournamentSevenButton(complete, status, vm, slotDraft, voterId, status.myBallot != TournamentSevenBallot())
            }
            // Passing this hands the item's LazyItemScope to the header's invoke operator.
            item { TournamentSevenSearchHeader(slotDraft, activeSlot, activeMeta)(this) }
            item { TournamentSevenSearchField(search)(this) }
            // A tap puts a new map into the state, adding or replacing only the active slot's
            // entry; the active slot itself stays the same.
            items(picks) { p ->
                Column(
                    Modifier.fillMaxWidth().background(Panel, RoundedCornerShape(8.dp))
                        .clickable { slotDraft.value = slotDraft.value + (activeSlot.value to p.id) }.padding(10.dp)
                ) {
                    Text(p.playerName, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    Text(p.teamName, color = Color.LightGray, fontSize = 11.sp)
                }
            }
        }
    }
}

@Composable
private fun SevenResults(status: TournamentSevenStatus) {
    Card(colors = CardDefaults.cardColors(containerColor = Panel)) {
        Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text("SONUÇLAR", color = Gold, fontWeight = FontWeight.ExtraBold)
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                MetricTile("Oy pusulası", "${status.totalBallots}", Modifier.weight(1f))
                MetricTile("Seçim", "${status.totalSelections}", Modifier.weight(1f))
            }
            val c = status.positionCounts
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // zip pairs each role label with the count at the same position in the list.
                sevenRoles.zip(listOf(c.GK, c.DEF, c.MID, c.FWD)).forEach { (role, n) -> MetricTile(role.second, "$n", Modifier.weight(1f)) }
            }
            SevenHeading("TARAFTARIN 7'Sİ")
            status.fanSeven.forEach { SevenResultLine(it, "${it.votes} oy") }
            SevenHeading("İSTATİSTİK 7'Sİ")
            status.statSeven.forEach { SevenResultLine(it, "Puan ${oneDecimal(it.statScore)}") }
            val r = status.roleRankings
            sevenRoles.zip(listOf(r.GK, r.DEF, r.MID, r.FWD)).forEach { (role, ranking) ->
                SevenHeading(role.second.uppercase())
                // Each role ranking lists its players with vote count and vote percent under the
                // role label in upper case.
                ranking.forEach { SevenResultLine(it, "${it.votes} oy • %${oneDecimal(it.votePercent)}") }
            }
        }
    }
}

@Composable
private fun SevenHeading(text: String) =
    Text(text, Modifier.padding(top = 6.dp), color = Gold, fontSize = 11.sp, fontWeight = FontWeight.ExtraBold)

/**
 * The name takes the remaining width, which keeps the team and value text at the row's end.
 */
@Composable
private fun SevenResultLine(p: PlayerOverviewStat, value: String) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(p.playerName, Modifier.weight(1f), fontSize = 12.sp, fontWeight = FontWeight.Bold)
        Text("${p.teamName} • $value", color = Color.LightGray, fontSize = 11.sp)
    }
}
