/*
 * Runs the Tournament Seven screen of MainActivity under Robolectric against the in-process stub
 * backend, acting through LiveViewModel and the Compose test rule. The backend rule (order 0)
 * resets the stub from its seed before the activity rule (order 1) launches MainActivity. Each
 * test opens the screen through the view model and waits by polling view-model state. Nodes are
 * reached by scrolling the screen's one scrollable container.
 */
package com.welvelin.live

import android.content.Context
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.lifecycle.ViewModelProvider
import com.welvelin.live.testing.Backend
import com.welvelin.live.testing.BackendRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.runner.RunWith
import org.junit.Test
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TournamentSevenScreenTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Read fresh on each access; ViewModelProvider hands back the instance already held by the
     * activity, so this is the same view model the screen renders.
     */
    private val vm get() = ViewModelProvider(rule.activity)[LiveViewModel::class.java]
    /**
     * Waits for idle before each check so recomposition settles; waitUntil fails with a timeout if
     * the condition is still false after 10 000 ms.
     */
    private fun until(condition: () -> Boolean) = rule.waitUntil(10_000) { rule.waitForIdle(); condition() }

    /** The node, scrolled into the list's viewport. */
    private fun find(node: SemanticsMatcher): SemanticsNodeInteraction {
        // Needs exactly one node with a scroll-to action: onNode fails when none or several match,
        // and performScrollToNode fails if no child matches.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(node)
        return rule.onNode(node)
    }
    private fun find(text: String) = find(hasText(text))

    private fun open() {
        // Waits below until the status has loaded, because the view model is not ready when this
        // call returns.
        rule.runOnUiThread { vm.openTournamentSeven(voterId(rule.activity)) }
        until { vm.tournamentSeven != null }
    }

    private fun pick(slot: String, name: String) {
        find(slot).performClick()
        // The search field is the only node with a set-text action.
        find(hasSetTextAction()).performTextInput(name)
        // Excluding set-text nodes keeps the field, which now also holds the typed name, from
        // matching, so only the list entry is clicked.
        find(hasText(name) and !hasSetTextAction()).performClick()
    }

    @Test
    fun voterPicksSevenSavesAndSeesThemCounted() {
        open()
        pick("Kaleci", "Emre Aksoy")
        pick("Savunma 1", "Burak Yıldırım")
        pick("Savunma 2", "Hakan Koç")
        pick("Orta Saha 1", "Mert Şahin")
        pick("Orta Saha 2", "Onur Kurt")
        pick("Forvet 1", "Serkan Çelik")
        // With six of the seven slots filled, the submit button shows the count text and stays
        // disabled.
        find("7/7 TAMAMLA").assertIsNotEnabled()
        pick("Forvet 2", "Barış Erdem")
        find("OYUMU KAYDET").performClick()
        // Waits for the saved ballot to come back, with the two forward picks as ids a6 and b6.
        until { vm.tournamentSeven?.myBallot?.FWD == listOf("a6", "b6") }

        rule.onNodeWithContentDescription("Geri").performClick()
        until { !vm.showTournamentSeven }
        // Reopening reloads the status from the backend, so the checks below read the stored
        // ballot rather than the local draft.
        open()
        assertEquals(listOf("a2", "b2"), vm.tournamentSeven!!.myBallot.DEF)
        find("Savunma 2").assertTextContains("Hakan Koç")
        find("OYUMU GÜNCELLE").assertIsEnabled()
        // Results stay hidden until they are published.
        rule.onNodeWithText("SONUÇLAR").assertDoesNotExist()

        rule.runOnUiThread {
            // The settings update is passed as login's callback.
            vm.login(Backend.stub.observerPin) { vm.updateTournamentSevenSettings(voterId(rule.activity), true, true) }
        }
        until { vm.tournamentSeven?.resultsPublished == true }
        // The seed's ballot and this one both name Emre Aksoy as goalkeeper.
        find("Yıldız Spor • 2 oy • %100.0").assertExists()
    }

    @Test
    fun observerClosesVotingAndPublishesResults() {
        rule.runOnUiThread { vm.login(Backend.stub.observerPin) {} }
        until { vm.isObserver() }
        open()
        find("Oylama açık").performClick()
        until { vm.tournamentSeven?.votingOpen == false }
        find("OYLAMA KAPALI").assertIsNotEnabled()
        rule.onNodeWithText("SONUÇLAR").assertDoesNotExist()
        find("Sonuçlar yayında").performClick()
        until { vm.tournamentSeven?.resultsPublished == true }
        find("SONUÇLAR").assertExists()
        find("Yıldız Spor • 1 oy • %100.0").assertExists()
        // The setting is saved, but the reload fails: the error is kept, with no crash.
        Backend.failRequests("/tournament-seven")
        // The settings call goes to /admin/tournament-seven/settings, which does not start with
        // /tournament-seven, so it reaches the stub. The reload afterward hits the failing
        // gateway.
        find("Oylama açık").performClick()
        until { vm.error == "Sunucu hatası: 500" }
    }

    @Test
    fun ballotNeedsAllSevenAndDropsBlankSlots() {
        // The seed's voter v1 has a full ballot.
        rule.activity.getSharedPreferences("mavikus_live_prefs", Context.MODE_PRIVATE).edit().putString("voter_id", "v1").commit()
        open()
        find("OYUMU GÜNCELLE").assertIsEnabled()
        find("Savunma 1").performClick()
        find("Temizle").performClick()
        find("7/7 TAMAMLA").assertIsNotEnabled()

        val status = vm.tournamentSeven!!
        val draft = mutableStateOf(mapOf("GK1" to "a1", "DEF1" to "", "DEF2" to "f2", "MID1" to "a4", "MID2" to "g4", "FWD1" to "a6", "FWD2" to "g6"))
        // Renders only the button, with a draft whose DEF1 slot is blank. This lets the short
        // ballot be sent without the screen's completeness check.
        rule.runOnUiThread { rule.activity.setContent { TournamentSevenButton(true, status, vm, draft, "v1", true) } }
        rule.onNodeWithText("OYUMU GÜNCELLE").performClick()
        until { vm.error != null }
        // DEF went out as ["f2"], not ["", "f2"]: the backend counts it short.
        assertEquals("1 kaleci, 2 savunma, 2 orta saha ve 2 forvet, her biri farklı oyuncu seçilmeli", vm.error)
    }
}
