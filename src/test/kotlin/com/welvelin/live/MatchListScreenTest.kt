/*
 * Drives MainActivity under Robolectric against the stub backend that BackendRule sets up,
 * covering the match list, standings, league statistics, news list, observer PIN dialog, news
 * creation and settings dialog through the Compose UI. Each test acts on the screen, then reads
 * LiveViewModel state or shared preferences to confirm the action reached the app. Api calls
 * change the backend directly to simulate other clients. Loading is asynchronous, so waits poll
 * the semantics tree or view-model fields instead of asserting at once.
 */
package com.welvelin.live

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import com.welvelin.live.testing.Backend
import com.welvelin.live.testing.BackendRule
import java.io.ByteArrayInputStream
import java.time.Duration
import java.util.Base64
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MatchListScreenTest {
    /**
     * Order 0 makes the backend rule the outer one, so the stub is running before the activity
     * launches and stays up until the compose rule has finished.
     */
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
    /**
     * A getter rather than a stored value, so every access asks the provider again; the provider
     * hands back the activity's one LiveViewModel each time.
     */
    private val vm get() = ViewModelProvider(rule.activity)[LiveViewModel::class.java]
    private val pin get() = Backend.stub.observerPin

    /**
     * Waits up to ten seconds for at least one matching node; fetching nodes returns an empty list
     * while content loads, whereas an assertion would fail on the first try.
     */
    private fun waitFor(m: SemanticsMatcher) = rule.waitUntil(10_000) { rule.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Scrolls the single lazy list, found as the only node with a scroll-to-index action, until a
     * child matching the matcher is composed; onNode fails if zero or several such lists are
     * shown.
     */
    private fun scrollTo(m: SemanticsMatcher) = rule.onNode(hasScrollToIndexAction()).performScrollToNode(m)
    private fun tab(title: String) = rule.onNodeWithText(title).performClick()

    @Test
    fun matchesShowAndTheTimerRefreshesThem() {
        waitFor(hasText("Maç 1") and hasText("Yıldız Spor") and hasText("2 - 1") and hasText("MAÇ SONU"))
        val m9 = hasText("Maç 9") and hasText("● CANLI")
        scrollTo(m9)
        rule.onNode(m9 and hasText("1 - 0")).assertExists()
        runBlocking { Api.goal("m9", "Yıldız Spor", "Serkan Çelik", 10, pin) }
        // Advances the paused main looper by 30 seconds, so any refresh the screen has scheduled
        // within that window runs and picks up the goal posted above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        waitFor(m9 and hasText("2 - 0"))
        rule.onNode(m9).performClick()
        // The click is checked through the view model's selected match rather than through the UI.
        rule.waitUntil { vm.selectedMatch?.id == "m9" }
    }

    @Test
    fun standingsExpandARowOpenItsTeamPlayoffAndRule() {
        tab("PUAN")
        // Waits for all eight rows, since the playoff check below reads index 7.
        rule.waitUntil(10_000) { vm.standings.size == 8 }
        val (first, second) = vm.standings
        // Text of an expanded row: a team with 3 wins, 1 draw, 0 losses, 9 scored and 2 conceded
        // gives "3G 1B 0M • Atılan 9 • Yenilen 2".
        fun figures(r: StandingRow) = hasText("${r.won}G ${r.drawn}B ${r.lost}M • Atılan ${r.gf} • Yenilen ${r.ga}")
        rule.onNodeWithText(first.team).performClick()
        rule.onNode(figures(first)).assertExists()
        rule.onNodeWithText(second.team).performClick()
        // Expanding the second row collapses the first, so only one row shows its figures at a
        // time.
        rule.onNode(figures(first)).assertDoesNotExist()
        rule.onNode(figures(second)).assertExists()
        scrollTo(hasText("PLAY-OFF • İLK 8"))
        rule.onNodeWithText("PLAY-OFF • İLK 8").performClick()
        // The first quarter-final pairs the top team with the eighth, matching the 1-8 rule text
        // checked next.
        scrollTo(hasText("Çeyrek Final 1: ${first.team} — ${vm.standings[7].team}"))
        scrollTo(hasText("1-8, 2-7, 3-6, 4-5 eşleşir", substring = true))
        scrollTo(hasText("Takım sayfası"))
        rule.onNodeWithText("Takım sayfası").performClick()
        // The team page that opens belongs to the second row, which is still the expanded one.
        rule.waitUntil { vm.selectedTeam == second.team }
    }

    @Test
    fun leagueStatsShowAndOpenPlayers() {
        tab("İSTATİSTİK")
        // Waits on playerOverview only; scorers and cardStats are read with first() right after,
        // and that throws if either is still empty.
        rule.waitUntil(10_000) { vm.playerOverview.isNotEmpty() }
        val s = vm.scorers.first()
        val c = vm.cardStats.first()
        // Taking the last overview entry makes the list scroll before the row can be clicked.
        val p = vm.playerOverview.last()
        scrollTo(hasText(c.playerName) and hasText("${c.yellows} S • ${c.reds} K"))
        scrollTo(hasText(p.playerName) and hasText("${p.goals} gol"))
        rule.onNode(hasText(p.playerName) and hasText("${p.goals} gol")).performClick()
        rule.waitUntil { vm.selectedPlayer == p.id }
        // Clearing the selection keeps the next wait meaningful even when the top scorer is the
        // same player as p.
        rule.runOnIdle { vm.closePlayer() }
        scrollTo(hasText("GOL KRALLIĞI"))
        // The scorer can match more than one row, so the first match is taken; onNode would fail
        // on several.
        rule.onAllNodes(hasText(s.playerName) and hasText("${s.goals} gol"))[0].performClick()
        rule.waitUntil { vm.selectedPlayer == s.playerId }
        rule.runOnIdle { vm.closePlayer() }
        rule.onNodeWithText("TURNUVANIN 7'Sİ").performClick()
        rule.waitUntil { vm.showTournamentSeven }
    }

    @Test
    fun newsListShowsItemsAndErrorsAndOpensAnItem() {
        tab("HABERLER")
        // An unknown id shows the not-found message.
        rule.runOnIdle { vm.openNewsById("yok") }
        waitFor(hasText("Haber bulunamadı"))
        // A gateway's bare error, with no body, still shows its status.
        Backend.failRequests("/news/yok")
        rule.runOnIdle { vm.openNewsById("yok") }
        waitFor(hasText("Sunucu hatası: 500"))
        // The list row for n1 combines the title, the summary, and the date with its comment
        // count.
        val item = hasText("Ligde ikinci hafta tamamlandı") and hasText("Yıldız Spor iki galibiyetle zirvede.") and hasText("2026-12-03 • 1 yorum")
        waitFor(item)
        rule.onNode(item).performClick()
        rule.waitUntil(10_000) { vm.selectedNews?.id == "n1" }
    }

    @Test
    fun pinDialogRefusesAWrongPinLogsInAndOut() {
        rule.onNodeWithContentDescription("Gözlemci").performClick()
        // The stub refuses "0000", so the dialog stays open with an error and the user does not
        // become an observer.
        rule.onNodeWithText("PIN").performTextInput("0000")
        rule.onNodeWithText("Giriş").performClick()
        waitFor(hasText("PIN kabul edilmedi."))
        assertFalse(vm.isObserver())
        // Replacement rather than input, so the refused PIN is not left in front of the right one.
        rule.onNodeWithText("PIN").performTextReplacement(pin)
        rule.onNodeWithText("Giriş").performClick()
        rule.waitUntil(10_000) { vm.isObserver() }
        // A successful login closes the dialog.
        rule.onNodeWithText("Gözlemci girişi").assertDoesNotExist()
        rule.onNodeWithContentDescription("Gözlemci").performClick()
        rule.onNodeWithText("Çıkış yap").performClick()
        // Logging out takes effect at once: isObserver is checked without waiting.
        assertFalse(vm.isObserver())
    }

    @Test
    fun observerCreatesANewsItemWithAnImage() {
        // Logs in through the view model directly; the empty lambda ignores the login result.
        rule.runOnIdle { vm.login(pin) {} }
        rule.waitUntil(10_000) { vm.isObserver() }
        tab("HABERLER")
        rule.onNodeWithText("Başlık").performTextInput("Final haftası")
        rule.onNodeWithText("Yayınla").performScrollTo().performClick()
        // Publishing with only a title is rejected by validation, and the title typed so far must
        // survive.
        waitFor(hasText("Başlık ve haber metni boş olamaz"))
        rule.onNodeWithText("Başlık").assertTextContains("Final haftası")
        rule.onNodeWithText("Özet").performTextInput("Kısa özet")
        rule.onNodeWithText("Metin").performTextInput("Haber metni")
        rule.onNodeWithText("Görsel seç").performScrollTo().performClick()
        val bytes = byteArrayOf(1, 2, 3, 4)
        val uri = Uri.parse("content://test/image.png")
        // The content URI gets a stream registered before the picker result arrives, so the app
        // can read the four bytes from it.
        shadowOf(rule.activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes))
        val shadow = shadowOf(rule.activity)
        // Drains started-for-result intents until the GET_CONTENT picker appears; if the queue
        // runs out, the sequence ends on null and first throws.
        val picker = generateSequence { shadow.nextStartedActivityForResult }.first { it.intent.action == Intent.ACTION_GET_CONTENT }
        // Answers the picker as if the user chose the registered URI.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        rule.onNodeWithText("Görsel seçildi").assertExists()
        rule.onNodeWithText("Yayınla").performScrollTo().performClick()
        waitFor(hasText("Haber eklendi."))
        scrollTo(hasText("Final haftası") and hasText("Kısa özet") and hasText("• Görselli", substring = true))
        // Reads the new item back from the backend, taking the first list entry as the one just
        // created.
        val created = runBlocking { Api.newsDetail(vm.news.first().id) }
        // The image is stored as standard Base64 of the raw bytes: four bytes encode to eight
        // characters, ending in two padding signs.
        assertEquals(Base64.getEncoder().encodeToString(bytes), created.imageData)
    }

    @Test
    fun settingsAreSavedToThePrefsAndLoadedBack() {
        rule.onNodeWithContentDescription("Ayarlar").performClick()
        // The favorite team is the dialog's only text field.
        rule.onNode(hasSetTextAction()).performTextInput("Yıldız Spor")
        // Clicking Gol switches goal notifications off; the next click turns favorite-only on.
        rule.onNodeWithText("Gol").performClick()
        rule.onNodeWithText("Yalnızca favori takım").performClick()
        rule.onNodeWithText("Kaydet").performClick()
        val prefs = rule.activity.getSharedPreferences("mavikus_live_prefs", Context.MODE_PRIVATE)
        assertEquals("Yıldız Spor", prefs.getString("favorite_team", ""))
        // Each default is the opposite of the expected value, so every assertion proves the key
        // was actually written, news included.
        assertFalse(prefs.getBoolean("notify_goal", true))
        assertTrue(prefs.getBoolean("favorite_only", false))
        assertTrue(prefs.getBoolean("notify_news", false))
        rule.onNodeWithContentDescription("Ayarlar").performClick()
        // Reopening the dialog must load the saved values back into the controls.
        rule.onNode(hasSetTextAction()).assertTextContains("Yıldız Spor")
        rule.onNodeWithText("Gol").assertIsOff()
        rule.onNodeWithText("Yalnızca favori takım").assertIsOn()
        rule.onNodeWithText("Haberler").assertIsOn()
    }
}
