package com.welvelin.live

import android.content.Context
import android.util.Base64
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.compose.viewModel

/**
 * The open tab outlives the list screen, so closing a detail screen returns to the tab it was
 * opened from.
 */
class MatchListTab : ViewModel() { val tab = mutableIntStateOf(0) }

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MatchListScreen(vm: LiveViewModel) {
    val showPrefs = remember { mutableStateOf(false) }
    val showPin = remember { mutableStateOf(false) }
    var tab by viewModel<MatchListTab>().tab
    Scaffold(
        containerColor = Dark,
        topBar = {
            TopAppBar(
                title = { Text("MAVIKUS Canlı", fontWeight = FontWeight.ExtraBold) },
                actions = { MatchListAppBarActions(showPrefs, showPin) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Panel)
            )
        }
    ) { padding ->
        Column(Modifier.padding(padding)) {
            TabRow(tab, containerColor = Panel) {
                listOf("MAÇLAR", "PUAN", "İSTATİSTİK", "HABERLER").forEachIndexed { i, title ->
                    Tab(tab == i, { tab = i }, text = { Text(title, fontSize = 10.sp, maxLines = 1) })
                }
            }
            vm.error?.let { ErrorLine(it) }
            when (tab) {
                0 -> MatchesList(vm)
                1 -> StandingsScreen(vm)
                2 -> StatsList(vm)
                else -> NewsList(vm)
            }
        }
    }
    if (showPin.value) PinDialog(vm) { showPin.value = false }
    if (showPrefs.value) PrefsDialog { showPrefs.value = false }
}

/**
 * The padded, evenly spaced list that the tabs and the detail screens share.
 */
@Composable
internal fun ListColumn(modifier: Modifier = Modifier, content: LazyListScope.() -> Unit) =
    LazyColumn(modifier, contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp), content = content)

@Composable
private fun ErrorLine(message: String) =
    Text(message, Modifier.padding(horizontal = 12.dp, vertical = 4.dp), color = LiveRed, fontSize = 12.sp)

/**
 * A gold section heading, as the lists and detail screens use.
 */
@Composable
internal fun Heading(title: String) = Text(title, color = Gold, fontWeight = FontWeight.ExtraBold, fontSize = 12.sp)

@Composable
private fun MatchesList(vm: LiveViewModel) = ListColumn {
    items(vm.matches) { m ->
        Card(Modifier.fillMaxWidth().clickable { vm.openMatch(m) }, colors = CardDefaults.cardColors(containerColor = Panel)) {
            Column(Modifier.padding(12.dp)) {
                Row {
                    Text("${m.matchDate} ${m.dayName} • ${m.matchTime}", Modifier.weight(1f), color = Color.LightGray, fontSize = 11.sp)
                    Text("Maç ${m.matchNo}", color = Color.LightGray, fontSize = 11.sp)
                }
                Row(Modifier.padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(m.teamA, Modifier.weight(1f), fontWeight = FontWeight.Bold)
                    Text("${m.scoreA} - ${m.scoreB}", Modifier.padding(horizontal = 10.dp), fontSize = 18.sp, fontWeight = FontWeight.ExtraBold)
                    Text(m.teamB, Modifier.weight(1f), fontWeight = FontWeight.Bold, textAlign = TextAlign.End)
                }
                val live = m.status == "LIVE"
                Text((if (live) "● " else "") + statusText(m.status), color = if (live) LiveRed else Gold, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/**
 * The standings table card (one row expanded at a time), the play-off bracket and its rule.
 */
@Composable
fun StandingsScreen(vm: LiveViewModel) {
    val expandedTeam = remember { mutableStateOf("") }
    val playoffExpanded = remember { mutableStateOf(false) }
    ListColumn {
        item { StandingsItemContent(vm, expandedTeam)(this) }
        item { with(StandingsPlayoffItem(playoffExpanded, vm)) { Content() } }
        item { Text(vm.playoffRule, color = Color.LightGray, fontSize = 11.sp) }
    }
}

@Composable
private fun StatLine(name: String, detail: String, value: String, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().background(Panel, RoundedCornerShape(8.dp)).clickable(onClick = onClick).padding(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Text(name, fontWeight = FontWeight.SemiBold)
            Text(detail, color = Color.LightGray, fontSize = 11.sp)
        }
        Text(value, fontWeight = FontWeight.ExtraBold)
    }
}

@Composable
private fun StatsList(vm: LiveViewModel) {
    val context = LocalContext.current
    ListColumn {
        item {
            Button(
                onClick = { vm.openTournamentSeven(voterId(context)) },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = Gold, contentColor = Dark)
            ) { Text("TURNUVANIN 7'Sİ", fontWeight = FontWeight.ExtraBold) }
        }
        vm.statsError?.let { item { ErrorLine(it) } }
        item { Heading("GOL KRALLIĞI") }
        items(vm.scorers) { s -> StatLine(s.playerName, s.teamName, "${s.goals} gol") { vm.openPlayer(s.playerId) } }
        item { Heading("KARTLAR") }
        items(vm.cardStats) { c -> StatLine(c.playerName, c.teamName, "${c.yellows} S • ${c.reds} K") { vm.openPlayer(c.playerId) } }
        item { Heading("OYUNCULAR") }
        items(vm.playerOverview) { p ->
            StatLine(p.playerName, "${p.teamName} • ${p.positionLabel} • MOTM ${p.motm}", "${p.goals} gol", PlayerStatClickAction(vm, p))
        }
    }
}

@Composable
private fun NewsList(vm: LiveViewModel) = ListColumn {
    vm.newsError?.let { item { ErrorLine(it) } }
    if (vm.isObserver()) item(key = "newsForm") { NewsForm(vm) }
    items(vm.news) { n ->
        Card(Modifier.fillMaxWidth().clickable { vm.openNews(n) }, colors = CardDefaults.cardColors(containerColor = Panel)) {
            Column(Modifier.padding(12.dp)) {
                Text(n.title, fontWeight = FontWeight.Bold)
                Text(n.summary, color = Color.LightGray, fontSize = 12.sp)
                Text(
                    n.createdAt.take(10) + " • ${n.commentCount} yorum" + if (n.hasImage) " • Görselli" else "",
                    color = Color.Gray,
                    fontSize = 10.sp
                )
            }
        }
    }
}

/**
 * Observer form for a news item; a picked image is sent as Base64 in imageData.
 */
@Composable
private fun NewsForm(vm: LiveViewModel) {
    val context = LocalContext.current
    var title by remember { mutableStateOf("") }
    var summary by remember { mutableStateOf("") }
    var body by remember { mutableStateOf("") }
    var image by remember { mutableStateOf("") }
    var message by remember { mutableStateOf("") }
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { image = context.contentResolver.openInputStream(it)?.use { s -> Base64.encodeToString(s.readBytes(), Base64.NO_WRAP) }.orEmpty() }
    }
    Card(colors = CardDefaults.cardColors(containerColor = Panel)) {
        Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Heading("HABER EKLE")
            OutlinedTextField(title, { title = it }, Modifier.fillMaxWidth(), label = { Text("Başlık") })
            OutlinedTextField(summary, { summary = it }, Modifier.fillMaxWidth(), label = { Text("Özet") })
            OutlinedTextField(body, { body = it }, Modifier.fillMaxWidth(), label = { Text("Metin") }, minLines = 3)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = { picker.launch("image/*") }) { Text(if (image.isEmpty()) "Görsel seç" else "Görsel seçildi") }
                Button(onClick = {
                    vm.createNews(title, summary, body, image) { ok, msg ->
                        message = msg
                        if (ok) { title = ""; summary = ""; body = ""; image = "" }
                    }
                }) { Text("Yayınla") }
            }
            if (message.isNotEmpty()) Text(message, color = Color.LightGray, fontSize = 11.sp)
        }
    }
}

@Composable
private fun PinDialog(vm: LiveViewModel, close: () -> Unit) {
    var pin by remember { mutableStateOf("") }
    var refused by remember { mutableStateOf(false) }
    val observer = vm.isObserver()
    AlertDialog(
        onDismissRequest = close,
        title = { Text("Gözlemci girişi") },
        text = {
            Column {
                if (observer) Text("Gözlemci olarak giriş yapıldı.")
                else OutlinedTextField(
                    pin, { pin = it }, label = { Text("PIN") }, singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword)
                )
                if (refused && !observer) Text("PIN kabul edilmedi.", color = LiveRed, fontSize = 12.sp)
            }
        },
        confirmButton = {
            if (observer) TextButton(onClick = { vm.logout(); close() }) { Text("Çıkış yap") }
            else TextButton(onClick = { vm.login(pin) { ok -> if (ok) close() else refused = true } }) { Text("Giriş") }
        },
        dismissButton = { TextButton(onClick = close) { Text("Kapat") } }
    )
}

/**
 * The keys are the ones LiveMessagingService reads; a missing key takes LocalNotificationPrefs' default.
 */
private fun loadPrefs(context: Context): LocalNotificationPrefs = with(appPrefs(context)) {
    val d = LocalNotificationPrefs()
    LocalNotificationPrefs(
        getString("favorite_team", d.favoriteTeam).orEmpty(),
        getBoolean("notify_match_start", d.matchStart),
        getBoolean("notify_goal", d.goal),
        getBoolean("notify_result", d.result),
        getBoolean("notify_news", d.news),
        getBoolean("favorite_only", d.favoriteOnly)
    )
}

private fun savePrefs(context: Context, p: LocalNotificationPrefs) {
    appPrefs(context).edit()
        .putString("favorite_team", p.favoriteTeam)
        .putBoolean("notify_match_start", p.matchStart)
        .putBoolean("notify_goal", p.goal)
        .putBoolean("notify_result", p.result)
        .putBoolean("notify_news", p.news)
        .putBoolean("favorite_only", p.favoriteOnly)
        .apply()
}

/**
 * A labelled switch row; the whole row toggles.
 */
@Composable
internal fun PrefSwitch(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth().toggleable(checked, role = Role.Switch, onValueChange = onChange), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), fontSize = 13.sp)
        Switch(checked, null)
    }
}

@Composable
private fun PrefsDialog(close: () -> Unit) {
    val context = LocalContext.current
    var p by remember { mutableStateOf(loadPrefs(context)) }
    AlertDialog(
        onDismissRequest = close,
        title = { Text("Bildirim ayarları") },
        text = {
            Column {
                OutlinedTextField(p.favoriteTeam, { p = p.copy(favoriteTeam = it) }, label = { Text("Favori takım") }, singleLine = true)
                PrefSwitch("Maç başlangıcı", p.matchStart) { p = p.copy(matchStart = it) }
                PrefSwitch("Gol", p.goal) { p = p.copy(goal = it) }
                PrefSwitch("Maç sonucu", p.result) { p = p.copy(result = it) }
                PrefSwitch("Haberler", p.news) { p = p.copy(news = it) }
                PrefSwitch("Yalnızca favori takım", p.favoriteOnly) { p = p.copy(favoriteOnly = it) }
            }
        },
        confirmButton = { TextButton(onClick = { savePrefs(context, p); close() }) { Text("Kaydet") } },
        dismissButton = { TextButton(onClick = close) { Text("Vazgeç") } }
    )
}
