/*
 * Checks the team and player pages against the stub backend. Tests open a team or player through
 * LiveViewModel, wait for teamStats or playerStats, then look for text built from those same
 * responses on the scrollable page. Api calls change a match's lineup and state, or make the
 * backend fail. These check that the player page switches its figures and that a failed reload
 * leaves an error instead of a crash.
 */
package com.welvelin.live

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.ViewModelProvider
import com.welvelin.live.testing.Backend
import com.welvelin.live.testing.BackendRule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TeamPlayerScreenTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
    /**
     * Lazy, so the activity exists before the view model is requested.
     */
    private val vm by lazy { ViewModelProvider(rule.activity)[LiveViewModel::class.java] }

    private fun scrollTo(text: String) =
        rule.onNode(hasScrollAction()).performScrollToNode(hasText(text, substring = true))

    /**
     * Settles the UI before each check of the condition, for up to ten seconds.
     */
    private fun until(condition: () -> Boolean) = rule.waitUntil(10_000) { rule.waitForIdle(); condition() }

    private fun openTeam(): TeamStatsResponse {
        vm.openTeam("Yıldız Spor")
        until { vm.teamStats != null }
        // Non-null here, because the wait above only ends once teamStats is set.
        return vm.teamStats!!
    }

    @Test
    fun teamPageShowsStandingFormMetricsFixturesPlayersLeadersAndOpensAPlayer() {
        val s = openTeam()
        // The standing line starts with position and points, e.g. "3. sıra • 12 puan".
        rule.onNodeWithText("${s.standing!!.position}. sıra • ${s.standing!!.points} puan", substring = true).assertExists()
        // The count of nodes whose text is exactly "G" must equal the wins in the form, so no
        // other node may carry that exact text.
        assertEquals(s.form.count { it == "G" }, rule.onAllNodes(hasText("G")).fetchSemanticsNodes().size)
        scrollTo("Galibiyet %")
        // Past matches show the score between the teams; upcoming ones show a dash.
        s.pastMatches.first().run { scrollTo("$teamA $scoreA-$scoreB $teamB") }
        s.upcomingMatches.first().run { scrollTo("$teamA — $teamB") }
        scrollTo("Gol: ${s.leaders.scorer!!.playerName}")
        val p = s.players.first { it.isCaptain }
        scrollTo("${p.name} • Kaptan")
        scrollTo(p.positionLabel)
        // Tapping the captain opens their player page; Back then returns to the team page.
        rule.onNodeWithText("${p.name} • Kaptan").performClick()
        until { vm.playerStats != null }
        rule.onNodeWithText(p.name).assertExists()
        rule.onNodeWithContentDescription("Geri").performClick()
        rule.onNodeWithText("${s.standing!!.position}. sıra", substring = true).assertExists()
    }

    @Test
    fun playerPageShowsStatsAndHistoryAndATapOpensTheMatch() {
        vm.openPlayer("a6")
        until { vm.playerStats != null }
        val s = vm.playerStats!!
        rule.onNodeWithText(s.player.name).assertExists()
        rule.onNodeWithText("MOTM").assertExists()
        // Every history entry must be reachable by scrolling, not only the first.
        s.history.forEach { scrollTo("${it.minute}′ • ${it.matchDate}") }
        val e = s.history.first()
        scrollTo("${e.minute}′ • ${e.matchDate}")
        rule.onNodeWithText("${e.minute}′ • ${e.matchDate}").performClick()
        until { vm.selectedMatch?.id == e.matchId }
    }

    @Test
    fun playerPageSwitchesToLineupFiguresOnceATrackedMatchFinishes() {
        val pin = Backend.stub.observerPin
        vm.openPlayer("a6")
        until { vm.playerStats != null }
        // Before the tracked match finishes, the page shows goals per team match.
        rule.onNodeWithText("Gol / takım maçı").assertExists()
        runBlocking {
            // Saves a lineup with a6 among the starters, records a substitution at minute 40, then
            // steps m9 through halftime, second half and finish, in that order.
            Api.saveMatchLineup("m9", "Yıldız Spor", listOf("a1", "a2", "a3", "a4", "a5", "a6", "a7"), listOf("a8"), pin)
            Api.substitution("m9", "Yıldız Spor", "Serkan Çelik", "Umut Doğan", 40, false, pin)
            listOf("halftime", "second-half", "finish").forEach { Api.action("m9", it, pin) }
        }
        // Reopens the player so the stats are fetched again after the match has finished.
        vm.openPlayer("a6")
        // Waits until the refetched stats report 40 minutes for the player.
        until { vm.playerStats?.player?.minutes == 40 }
        rule.onNodeWithText("Oynadığı maç").assertExists()
        rule.onNodeWithText("Dakika").assertExists()
        rule.onNodeWithText("40").assertExists()
    }

    @Test
    fun observerChangesAPlayersPosition() {
        vm.login(Backend.stub.observerPin) {}
        until { vm.isObserver() }
        val p = openTeam().players.first { it.position == "DEF" }
        // The MID button inside the chosen player's row, told apart from other rows by the
        // player's name on an ancestor.
        val button = hasText("MID") and hasAnyAncestor(hasText(p.name, substring = true))
        rule.onNode(hasScrollAction()).performScrollToNode(button)
        rule.onNode(button).performClick()
        until { vm.teamStats?.players?.first { it.id == p.id }?.position == "MID" }
        // The row now shows the midfield label.
        rule.onNode(hasText(p.name, substring = true) and hasText("Orta Saha", substring = true)).assertExists()
        // The change is saved, but the team's reload fails: the error is kept, with no crash.
        Backend.failRequests("/teams/")
        rule.onNode(hasText("FWD") and hasAnyAncestor(hasText(p.name, substring = true))).performClick()
        until { vm.error == "Sunucu hatası: 500" }
    }
}
