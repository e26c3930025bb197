/*
 * Opens MainActivity the same way the news notification does, with openNewsId set to n1, and
 * checks the news detail screen against the stub backend. Tests read the selected item and comment
 * list from LiveViewModel. They use the comment form, the delete button that only observers see,
 * and an item created with an image through Api.
 */
package com.welvelin.live

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.welvelin.live.testing.Backend
import com.welvelin.live.testing.BackendRule
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Started the way a news notification starts the app: MainActivity with the extra openNewsId. */
@RunWith(RobolectricTestRunner::class)
class NewsDetailScreenTest {
    @get:Rule(order = 0) val backend = BackendRule()
    /**
     * A custom rule lets the activity start with an intent carrying the extra; the lambda captures
     * the activity synchronously from the scenario.
     */
    @get:Rule(order = 1) val rule = AndroidComposeTestRule(
        ActivityScenarioRule<MainActivity>(
            Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java).putExtra("openNewsId", "n1")
        )
    ) { r -> var a: MainActivity? = null; r.scenario.onActivity { a = it }; a!! }
    /**
     * Lazy, so the view model is looked up only after the activity exists.
     */
    private val vm by lazy { ViewModelProvider(rule.activity)[LiveViewModel::class.java] }
    /**
     * A comment the stub backend holds for n1.
     */
    private val comment = "Yıldız Spor bu sezon çok iyi!"

    private fun shows(text: String) = rule.waitUntil(10_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }
    /**
     * The editable field whose text or label matches.
     */
    private fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label))
    /**
     * Scrolls the detail's scrollable container until the send button is composed, then clicks it.
     */
    private fun send() = rule.onNode(hasScrollAction()).performScrollToNode(hasText("Gönder")).let { rule.onNodeWithText("Gönder").performClick() }

    @Test
    fun theItemOpensWithTitleBodyAndComments() {
        shows("Ligde ikinci hafta tamamlandı")
        rule.onNodeWithText(vm.selectedNews!!.body).assertExists()
        shows(comment)
        rule.onNodeWithText("Ayşe").assertExists()
    }

    @Test
    fun aCommentIsAddedAndClearsTheFormWhileABlankOneShowsTheError() {
        shows(comment)
        field("Adınız").performTextInput("Ali")
        field("Yorumunuz").performTextInput("Güzel maçtı")
        send()
        // The comments reload before done clears the form, so wait for the stored comment and for the
        // field to let go of the text.
        rule.waitUntil(10_000) {
            rule.waitForIdle()
            // Until the form clears, the typed text appears twice, in the field and in the list; a
            // single node means the field has been emptied.
            vm.newsComments.any { it.body == "Güzel maçtı" } && rule.onAllNodes(hasText("Güzel maçtı")).fetchSemanticsNodes().size == 1
        }
        rule.onNodeWithText("Güzel maçtı").assertExists()
        listOf("Adınız", "Yorumunuz").forEach {
            field(it).assert(SemanticsMatcher.expectValue(SemanticsProperties.EditableText, AnnotatedString("")))
        }
        // Sending with both fields empty must show the validation message.
        send()
        shows("İsim ve yorum boş olamaz")
    }

    @Test
    fun anObserverRemovesAComment() {
        vm.login(Backend.stub.observerPin) {}
        // The delete button appears only once the login has made the user an observer.
        shows("Sil")
        rule.onNodeWithText("Sil").performClick()
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(comment)).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun anItemWithAnImageShowsIt() {
        val png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="
        // createNews returns the new item's id, which is opened directly.
        vm.openNewsById(runBlocking { Api.createNews("Resimli", "Özet", "Metin", png, Backend.stub.observerPin) })
        // The image is found by its content description, which is the item title.
        rule.waitUntil(10_000) { rule.onAllNodes(hasContentDescription("Resimli")).fetchSemanticsNodes().isNotEmpty() }
    }
}
