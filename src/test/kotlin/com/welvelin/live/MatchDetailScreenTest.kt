/*
 * Robolectric UI tests of the match detail screen. MainActivity is started with the openMatchId
 * extra against the stub backend of BackendRule. Helpers wait for the match's lineup, vote status
 * and team-B players to load, switch matches inside the same activity, and poll conditions while
 * running the main looper. The tests cover tabs, back navigation, the stream intent, events,
 * voting, discipline and predictions. They also cover observer controls, the rejection of observer
 * actions for other users, and how vm.minute() is computed.
 */
package com.welvelin.live

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.welvelin.live.testing.Backend
import com.welvelin.live.testing.BackendRule
import java.time.Instant
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// A tall screen keeps the dialogs whole; the detail itself is scrolled to what a test clicks.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class MatchDetailScreenTest {
    /**
     * Rule order 0 makes the backend rule the outer one, so the stub is in place before the
     * compose rule starts and stays until it finishes.
     */
    @get:Rule(order = 0) val backend = BackendRule()
    /**
     * An empty compose rule is used because ActivityScenario launches the activity with a custom
     * intent.
     */
    @get:Rule(order = 1) val rule = createEmptyComposeRule()
    private lateinit var scenario: ActivityScenario<MainActivity>
    private lateinit var vm: LiveViewModel

    /**
     * The check is needed because minuteFollowsStatusPeriodAndStartTimes never calls open, so
     * scenario stays uninitialised.
     */
    @After fun close() { if (::scenario.isInitialized) scenario.close() }

    /** Starts the app the way a tapped notification does, with the extra openMatchId. */
    private fun open(id: String, observer: Boolean = false) {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java).putExtra("openMatchId", id)
        scenario = ActivityScenario.launch(intent)
        // The view model comes from the launched activity's ViewModelProvider, so the tests drive
        // the same instance the screen reads.
        scenario.onActivity { vm = ViewModelProvider(it)[LiveViewModel::class.java] }
        // The login callback is ignored; the wait below checks isObserver() instead.
        if (observer) scenario.onActivity { vm.login(Backend.stub.observerPin) { } }
        // The wait also requires isObserver() to equal the requested flag, so a non-observer test
        // fails if a login state is present.
        until { vm.lineupStatus != null && vm.voteStatus != null && vm.playersB.isNotEmpty() && vm.isObserver() == observer }
    }

    private fun reopen(id: String) {
        scenario.onActivity { vm.openMatchById(id) }
        // The wait requires both the new match id and a loaded lineup status.
        until { vm.selectedMatch?.id == id && vm.lineupStatus != null }
    }

    // The network results land on the main looper, which waitUntil alone does not run.
    private fun until(condition: () -> Boolean) = rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    /**
     * onNodeWithText needs exactly one matching node, and the node is scrolled into view before
     * the click.
     */
    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()
    /**
     * Only nodes inside a dialog are matched, and i picks among duplicates.
     */
    private fun inDialog(text: String, i: Int = 0) =
        rule.onAllNodes(hasText(text) and hasAnyAncestor(isDialog()))[i].performClick()
    /**
     * shows passes as soon as at least one node has the text, however many there are.
     */
    private fun shows(text: String) = until { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun openShowsCardMinuteAndTabsAndATeamNameOpensTheTeam() {
        open("m9")
        shows("● CANLI • 13′")
        shows("1 - 0")
        MatchTab.entries.forEach { click(it.title) }
        // Tapping a clickable team name selects that team and clears the selected match.
        rule.onAllNodes(hasText("Yıldız Spor") and hasClickAction())[0].performClick()
        assertEquals("Yıldız Spor", vm.selectedTeam)
        assertNull(vm.selectedMatch)
    }

    @Test
    fun backArrowAndSystemBackCloseTheMatch() {
        open("m9")
        rule.onNodeWithContentDescription("Geri").performClick()
        assertNull(vm.selectedMatch)
        rule.onNodeWithText("Maç Detayı").assertDoesNotExist()
        reopen("m9")
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        assertNull(vm.selectedMatch)
        rule.onNodeWithText("Maç Detayı").assertDoesNotExist()
    }

    @Test
    fun overviewShowsStreamLinkSummaryPreviewAndLastMeeting() {
        open("m9")
        click("Yayını aç")
        scenario.onActivity {
            // Robolectric records the started intent instead of opening it, so its action and URI
            // can be checked.
            val started = shadowOf(it).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, started.action)
            assertEquals(Uri.parse("https://www.youtube.com/watch?v=stubLive001"), started.data)
        }
        reopen("m1")
        shows("Yıldız Spor 2-1 Çınar Gücü")
        reopen("m11")
        shows("2026-12-02 • Yıldız Spor 1-0 Şahinler SK")
        // Both standing rows of the preview open their team; the first clickable name is the card's.
        rule.onAllNodes(hasText("Şahinler SK") and hasClickAction())[1].performScrollTo().performClick()
        assertEquals("Şahinler SK", vm.selectedTeam)
    }

    @Test
    fun eventsTabListsTheEvents() {
        open("m1")
        click("OLAYLAR")
        shows("12′ Serkan Çelik")
        shows("33′ İlker Polat")
        shows("Çınar Gücü • Sarı Kart")
    }

    @Test
    fun performanceTabShowsLineupsVoteCountdownAndTakesAVote() {
        open("m8")
        click("PERFORMANS")
        // Neither team of m8 has a lineup, so the text appears twice.
        assertEquals(2, rule.onAllNodes(hasText("Kadro girilmedi")).fetchSemanticsNodes().size)
        val s = vm.voteStatus!!.secondsRemaining
        // The expected text comes from the live seconds remaining; 125 s gives "Kalan süre 02:05".
        shows("Kalan süre %02d:%02d".format(s / 60, s % 60))
        rule.onAllNodes(hasText("Oy ver"))[0].performScrollTo().performClick()
        shows("Toplam 2 oy • Oyunuz alındı")
        // After the vote, votedPlayerId is the id of the first candidate, the one whose button was
        // pressed.
        assertEquals(vm.voteStatus!!.candidates[0].id, vm.voteStatus!!.votedPlayerId)
        shows("✓")
        reopen("m1")
        shows("Kazanan: Serkan Çelik • Yıldız Spor • 2 oy")
    }

    @Test
    fun disciplineShowsSuspendedAndIssuedPlayers() {
        open("m10")
        click("PERFORMANS")
        shows("CEZALI OYUNCULAR")
        shows("Ömer Güler • Güneş FK")
        shows("Direkt Kırmızı • 1 maç ceza • 1 maç kaldı")
        reopen("m8")
        shows("BU MAÇTA VERİLEN CEZALAR")
        shows("Ömer Güler • Güneş FK")
    }

    @Test
    fun predictionsTabSavesFavoriteAndScorePrediction() {
        open("m10")
        click("TAHMİNLER")
        click("Beraberlik")
        // As the only vote, the draw choice shows 100 percent.
        shows("%100.0 • 1 oy")
        assertEquals("draw", vm.favoriteStatus!!.myChoice)
        // The first two editable fields receive 2 and 1, which are then shown as the prediction "2
        // - 1".
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("2")
        rule.onAllNodes(hasSetTextAction())[1].performTextInput("1")
        click("Tahmin et")
        shows("Tahmininiz: 2 - 1")
        shows("Toplam 1 tahmin")
    }

    @Test
    fun observerRunsTheMatchPeriods() {
        open("m10", observer = true)
        // Each button is pressed only after the previous label appears, so every period step
        // follows the one before it; the second half starts at minute 31.
        listOf("Başlat" to "● CANLI • 1′", "İY" to "DEVRE ARASI", "2. Devre" to "● CANLI • 31′", "Bitir" to "MAÇ SONU").forEach { (button, label) ->
            click(button)
            shows(label)
        }
    }

    @Test
    fun observerAddsGoalCardAndSubstitutionThroughTheDialogs() {
        open("m9", observer = true)
        click("Gol +")
        // The minute field of the goal dialog starts at the match clock, 13.
        rule.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).assert(hasText("13")) // the match clock
        inDialog("Deniz Gençlik")
        inDialog("Deniz Ateş")
        inDialog("Kaydet")
        shows("Gol kaydedildi.")
        shows("1 - 1")
        click("Kart")
        inDialog("Burak Yıldırım")
        inDialog("Direkt Kırmızı")
        inDialog("Kaydet")
        shows("Kart kaydedildi.")
        until { vm.events.any { it.playerName == "Burak Yıldırım" && it.cardType == "Direkt Kırmızı" } }
        click("Değişiklik")
        inDialog("Emre Aksoy")
        // "Umut Doğan" occurs more than once in the dialog, so the second matching node is chosen.
        inDialog("Umut Doğan", 1)
        // The dialog's only toggleable is switched on; the check below expects goalkeeperChange to
        // be true.
        rule.onNode(isToggleable() and hasAnyAncestor(isDialog())).performClick()
        inDialog("Kaydet")
        shows("Oyuncu değişikliği kaydedildi.")
        until { vm.events.any { it.playerOut == "Emre Aksoy" && it.playerIn == "Umut Doğan" && it.goalkeeperChange } }
    }

    @Test
    fun observerDeletesAnEvent() {
        open("m9", observer = true)
        click("OLAYLAR")
        // Deleting m9's only event empties the list and takes the score back to 0 - 0.
        click("Sil")
        shows("Henüz olay yok")
        shows("0 - 0")
        // A finished match's list, which the timer no longer reloads, drops the event too.
        reopen("m5")
        rule.onAllNodesWithText("Sil")[0].performClick()
        // The wait passes once m5's list has dropped to one event.
        until { vm.events.size == 1 }
    }

    @Test
    fun observerSavesALineup() {
        open("m9", observer = true)
        click("PERFORMANS")
        click("Yıldız Spor kadrosunu düzenle")
        inDialog("Emre Aksoy")
        inDialog("Burak Yıldırım")
        inDialog("Kadroyu kaydet")
        shows("Kadro kaydedildi.")
        shows("İlk 7: Emre Aksoy, Burak Yıldırım")
    }

    @Test
    fun observerChangesASuspension() {
        open("m10", observer = true)
        click("PERFORMANS")
        // The plus and minus buttons raise and then lower both the ban length and the matches left
        // by one.
        click("+")
        shows("Direkt Kırmızı • 2 maç ceza • 2 maç kaldı")
        click("−")
        shows("Direkt Kırmızı • 1 maç ceza • 1 maç kaldı")
    }

    @Test
    fun observerSetsAndRemovesTheStream() {
        open("m10", observer = true)
        shows("Yayın bağlantısı yok")
        // The first editable field on the screen is the stream URL input.
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("https://youtu.be/abc123")
        click("Yayını kaydet")
        shows("Yayın kaydedildi.")
        shows("Yayını aç")
        click("Yayını kaldır")
        shows("Yayın kaldırıldı.")
        shows("Yayın bağlantısı yok")
    }

    @Test
    fun aNonObserverSeesNoControlsAndItsActionsSendNothing() {
        open("m9")
        // Neither the observer card nor the stream field is drawn for a non-observer.
        listOf("GÖZLEMCİ", "Yayın bağlantısı").forEach { rule.onNodeWithText(it).assertDoesNotExist() }
        click("OLAYLAR")
        rule.onNodeWithText("Sil").assertDoesNotExist()
        click("PERFORMANS")
        rule.onNodeWithText("Yıldız Spor kadrosunu düzenle").assertDoesNotExist()
        // The callbacks append their messages or flags to done, in the order they are called.
        val done = mutableListOf<Any>()
        scenario.onActivity {
            // The view-model methods are called directly, so they are checked without the missing
            // buttons.
            vm.action("halftime")
            vm.addGoal("Yıldız Spor", "Tolga Aydın", 13) { done += it }
            vm.addCard("Yıldız Spor", "Tolga Aydın", "Sarı Kart", 13) { done += it }
            vm.addSubstitution("Yıldız Spor", "Emre Aksoy", "Umut Doğan", 13, true) { _, m -> done += m }
            vm.deleteEvent(vm.events[0])
            vm.saveLineup("Yıldız Spor", listOf("a1")) { _, m -> done += m!! }
            vm.saveStream("https://youtu.be/x") { done += it }
            vm.deleteStream { done += it }
        }
        // The backend still has m9 live at 1-0 with one event, so none of the calls above reached
        // it.
        val m9 = runBlocking { Api.matches() }.first { it.id == "m9" }
        assertEquals(listOf("LIVE", "1", "0", "1"), listOf(m9.status, "${m9.scoreA}", "${m9.scoreB}", "${runBlocking { Api.events("m9") }.size}"))
        assertEquals(true, runBlocking { Api.matchStream("m9") }.hasStream)
        assertEquals(false, runBlocking { Api.matchLineup("m9") }.teamA.configured)
        rule.waitForIdle()
        // addGoal and addCard return before done, the others report false or the login message at once.
        assertEquals(listOf("Gözlemci girişi gerekli.", "Gözlemci girişi gerekli", false, false), done)
        assertNull(vm.error)
    }

    @Test
    fun minuteFollowsStatusPeriodAndStartTimes() {
        // The view model is built directly, with no activity, so only its minute logic is used.
        val vm = LiveViewModel()
        fun minute(status: String, period: Int = 1, secondsAgo: Long = 0, start: String? = null): Int {
            val at = start ?: Instant.now().minusSeconds(secondsAgo).toString()
            // Only the half's own start is set; the other reads as unparsable.
            vm.openMatch(LiveMatch(status = status, period = period, startedAt = at.takeIf { period < 2 }, secondHalfStartedAt = at.takeIf { period >= 2 }))
            return vm.minute()
        }
        // With no match opened the minute is 0.
        assertEquals(0, vm.minute())
        // Half time, full time and a scheduled match give the fixed minutes 30, 60 and 0.
        assertEquals(listOf(30, 60, 0), listOf("HALFTIME", "FINISHED", "SCHEDULED").map { minute(it) })
        // First half: 12 min 40 s gives 13, a future start 1, past 30 min capped at 30; period 0 counts as first.
        assertEquals(listOf(13, 1, 30, 13), listOf(minute("LIVE", 1, 760), minute("LIVE", 1, -300), minute("LIVE", 1, 3000), minute("LIVE", 0, 760)))
        // Second half from its own start: 5 min gives 36, capped at 60.
        assertEquals(listOf(36, 60), listOf(minute("LIVE", 2, 300), minute("LIVE", 2, 3000)))
        // An unparsable start counts as now.
        assertEquals(listOf(1, 31), listOf(minute("LIVE", 1, start = "x"), minute("LIVE", 2, start = "x")))
        // Its refresh loop would outlive the test, and state writes left unapplied stall the next test's UI.
        vm.viewModelScope.cancel()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
