/*
 * Holds the app's single activity plus the shared colours, preference helpers, text formatters and
 * small composables that the screens draw with. A launch or new intent may carry a news or match
 * id; the activity stores it in Compose state, and an effect hands it to LiveViewModel once and
 * then clears it. On start the activity subscribes to a messaging topic and, on Android 13 and
 * later, asks for the notification permission. Which screen shows is decided only by the view
 * model's selection fields, checked in a fixed order on every recomposition.
 */
package com.welvelin.live

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.firebase.messaging.FirebaseMessaging
import java.util.Locale
import java.util.UUID

class MainActivity : ComponentActivity() {
    /**
     * Kept as Compose state in the activity, not in the composition, so a write from onNewIntent
     * triggers recomposition; null means no deep link is waiting.
     */
    private val pendingNewsId = mutableStateOf<String?>(null)

    private val pendingMatchId = mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        pendingNewsId.value = intent?.getStringExtra("openNewsId")
        // "openMatchId" wins over "matchId"; an intent carrying only matchId "42" still yields
        // "42".
        pendingMatchId.value = intent?.getStringExtra("openMatchId") ?: intent?.getStringExtra("matchId")

        // Runs on every onCreate, including recreation; the returned task is not awaited, so
        // startup never waits on the subscription.
        FirebaseMessaging.getInstance().subscribeToTopic("tufan_live")

        setContent {

            // The permission result is not used
            val notificationLauncher = rememberLauncherForActivityResult(
                contract = ActivityResultContracts.RequestPermission()
            ) { isGranted ->
            }

            // Keyed on Unit, so the request fires once each time this content enters composition;
            // POST_NOTIFICATIONS only exists from API 33 (TIRAMISU), so older devices are never
            // asked.
            LaunchedEffect(Unit) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    notificationLauncher.launch(
                        android.Manifest.permission.POST_NOTIFICATIONS
                    )
                }
            }

            MaterialTheme(
                colorScheme = darkColorScheme(
                    primary = Red,
                    secondary = Gold,
                    background = Dark,
                    surface = Panel
                )
            ) {

                AppUpdatePrompt()
                // Resolved from the activity's ViewModelStore, so the same instance and its
                // selections survive configuration changes.
                val vm: LiveViewModel = viewModel()

                val pendingNews by pendingNewsId
                val pendingMatch by pendingMatchId

                // Keyed on the id value: a new id restarts the effect, and clearing it to null
                // restarts it again with nothing to do, so each id is opened only once. A blank id
                // is skipped and left in place.
                LaunchedEffect(pendingNews) {
                    pendingNews?.takeIf { it.isNotBlank() }?.let {
                        vm.openNewsById(it)
                        pendingNewsId.value = null
                    }
                }

                LaunchedEffect(pendingMatch) {
                    pendingMatch?.takeIf { it.isNotBlank() }?.let {
                        vm.openMatchById(it)
                        pendingMatchId.value = null
                    }
                }

                when {
                    // Branch order sets precedence: news over player, then the tournament seven,
                    // then team, then match. For example, with both selectedTeam and selectedMatch
                    // set, the team page shows; with none set, the match list shows.
                    vm.selectedNews != null -> NewsDetailScreen(vm, vm.selectedNews!!)
                    vm.selectedPlayer != null -> PlayerDetailScreen(vm)
                    vm.showTournamentSeven -> TournamentSevenScreen(vm)
                    vm.selectedTeam != null -> TeamDetailScreen(vm)
                    vm.selectedMatch != null -> ProfessionalMatchDetailScreen(vm, vm.selectedMatch!!)
                    else -> MatchListScreen(vm)
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of intent see this one. Both ids are always
        // overwritten, so a new intent with no extras sets them to null.
        setIntent(intent)
        pendingNewsId.value = intent.getStringExtra("openNewsId")
        pendingMatchId.value = intent.getStringExtra("openMatchId") ?: intent.getStringExtra("matchId")
    }
}

/**
 * Shared palette, used by the dark theme above and directly by the widgets below.
 */
val Red = Color(0xFFC62828)
val Gold = Color(0xFFFFC83D)
val Dark = Color(0xFF0F1318)
val Panel = Color(0xFF1A2029)
val LiveRed = Color(0xFFFF4D4D)

/**
 * The app's prefs: the voter id, and the notification settings that LiveMessagingService reads.
 */
internal fun appPrefs(context: Context) = context.getSharedPreferences("mavikus_live_prefs", Context.MODE_PRIVATE)

/**
 * One id per install, kept in the app's prefs, that every vote, favourite, prediction and
 * tournament ballot is sent under.
 */
internal fun voterId(context: Context): String {
    val prefs = appPrefs(context)
    // The first call finds no value, creates a random UUID and stores it with apply, which writes
    // asynchronously; later calls return that stored id.
    return prefs.getString("voter_id", null)
        ?: UUID.randomUUID().toString().also { prefs.edit().putString("voter_id", it).apply() }
}

/**
 * Turkish label of a match status; an unknown status is shown as it is.
 */
fun statusText(status: String): String = when (status) {
    "SCHEDULED" -> "BAŞLAMADI"
    "LIVE" -> "CANLI"
    "HALFTIME" -> "DEVRE ARASI"
    "FINISHED" -> "MAÇ SONU"
    else -> status
}

/**
 * One decimal place. Ratios may be NaN (or infinite) when a figure is missing; they show as a dash.
 */
fun oneDecimal(value: Double): String =
    if (value.isNaN() || value.isInfinite()) "—" else String.format(Locale.ROOT, "%.1f", value)

/**
 * Shows the value large and bold above a small grey label, on a dark rounded tile.
 */
@Composable
fun MetricTile(label: String, value: String, modifier: Modifier = Modifier) {
    Column(
        modifier.background(Dark, RoundedCornerShape(8.dp)).padding(vertical = 8.dp, horizontal = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(value, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
        Text(label, color = Color.LightGray, fontSize = 9.sp, textAlign = TextAlign.Center)
    }
}

/**
 * Last results as letters: G (win) green, B (draw) grey, M (loss) red.
 */
@Composable
fun FormBadges(form: List<String>) {
    Row(horizontalArrangement = Arrangement.spacedBy(3.dp)) {
        // Letters are drawn in list order; anything other than G or M, including B, gets the grey
        // badge.
        form.forEach { result ->
            val color = when (result) {
                "G" -> Color(0xFF197A35)
                "M" -> Red
                else -> Color(0xFF5A6270)
            }
            Text(
                result,
                Modifier.background(color, RoundedCornerShape(4.dp)).padding(horizontal = 6.dp, vertical = 2.dp),
                color = Color.White,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

@Composable
fun PlayoffLine(pair: PlayoffPair) {
    // A blank label drops the prefix: label "Final" gives "Final: A — B", while an empty label
    // gives "A — B".
    Text(
        (if (pair.label.isNotBlank()) "${pair.label}: " else "") + "${pair.teamA} — ${pair.teamB}",
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold
    )
}

@Composable
fun CompactStandingHeader() {
    // Column widths of 26, 28, 34 and 30 dp match CompactStandingRow, so the header lines up with
    // the rows.
    Row(Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 6.dp)) {
        Text("#", Modifier.width(26.dp), color = Color.Gray, fontSize = 11.sp)
        Text("TAKIM", Modifier.weight(1f), color = Color.Gray, fontSize = 11.sp)
        Text("O", Modifier.width(28.dp), color = Color.Gray, fontSize = 11.sp)
        Text("AV", Modifier.width(34.dp), color = Color.Gray, fontSize = 11.sp)
        Text("P", Modifier.width(30.dp), color = Color.Gray, fontSize = 11.sp)
    }
}

/**
 * One standings row; a tap calls onClick (expand or collapse). The expanded row shows the row's
 * figures and a button that opens the team.
 */
@Composable
fun CompactStandingRow(row: StandingRow, expanded: Boolean, onClick: () -> Unit, onOpenTeam: () -> Unit) {
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 10.dp, vertical = 8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Playoff places are marked by a gold position number.
            Text("${row.position}", Modifier.width(26.dp), color = if (row.playoff) Gold else Color.LightGray, fontWeight = FontWeight.Bold)
            Text(row.team, Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
            // The live dot sits after the weighted team name, just before the played column.
            if (row.live) Text("● ", color = LiveRed, fontSize = 10.sp)
            Text("${row.played}", Modifier.width(28.dp))
            // Only positive differences get a plus: 3 shows "+3", 0 shows "0", and -2 keeps its
            // own minus as "-2".
            Text((if (row.gd > 0) "+" else "") + row.gd, Modifier.width(34.dp))
            Text("${row.points}", Modifier.width(30.dp), fontWeight = FontWeight.ExtraBold)
        }
        // The row keeps no state; the caller owns expanded and flips it in onClick.
        if (expanded) {
            Text(
                "${row.won}G ${row.drawn}B ${row.lost}M • Atılan ${row.gf} • Yenilen ${row.ga}",
                color = Color.LightGray,
                fontSize = 12.sp
            )
            TextButton(onClick = onOpenTeam) { Text("Takım sayfası") }
        }
    }
}

/**
 * One slot of the tournament seven: its role label and the picked player's name, outlined in gold
 * while it is the active slot.
 */
@Composable
fun SevenSlotButton(
    label: String,
    playerId: String,
    byId: Map<String, PlayerOverviewStat>,
    active: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    OutlinedButton(
        onClick = onClick,
        modifier = modifier,
        border = BorderStroke(if (active) 2.dp else 1.dp, if (active) Gold else Color(0xFF3A4550)),
        contentPadding = PaddingValues(6.dp)
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(label, color = if (active) Gold else Color.LightGray, fontSize = 9.sp)
            // An id missing from byId, such as an empty slot, shows "Seç"; maxLines = 1 keeps a
            // long name on a single line.
            Text(byId[playerId]?.playerName ?: "Seç", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        }
    }
}
