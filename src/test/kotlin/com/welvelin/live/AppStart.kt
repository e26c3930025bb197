package com.welvelin.live

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.lifecycle.ViewModelProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start (start.sh), not a test: MainActivity under Robolectric against the backend that the
 * property live.api.baseUrl names; prints the texts of the first screen once its matches are in.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        val vm = ViewModelProvider(rule.activity)[LiveViewModel::class.java]
        rule.waitUntil(20_000) { vm.matches.isNotEmpty() || vm.error != null }
        rule.waitForIdle()
        println("---- first screen ----")
        print(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        vm.error?.let { println("error: $it") }
    }

    private fun print(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { println("[$it]") }
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println(it.text) }
        node.children.forEach { print(it) }
    }
}
