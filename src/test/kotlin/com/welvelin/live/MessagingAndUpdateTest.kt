/*
 * Exercises LiveMessagingService and the update flow. Push messages are built from data pairs and
 * handed to the service, and the posted notification is read back from the shadow
 * NotificationManager. Notification content intents are then replayed into MainActivity, once at
 * launch and once as a new intent to a running activity, to check which news item or match gets
 * selected. Each test launches its own activity through ActivityScenario, so the compose rule
 * starts with no activity.
 */
package com.welvelin.live

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.app.NotificationCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.google.firebase.messaging.RemoteMessage
import com.welvelin.live.testing.Backend
import com.welvelin.live.testing.BackendRule
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessagingAndUpdateTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val nm = app.getSystemService(NotificationManager::class.java)

    /**
     * Lets the app settle before each check of the condition, for up to ten seconds.
     */
    private fun until(condition: () -> Boolean) = rule.waitUntil(10_000) { rule.waitForIdle(); condition() }

    /** Hands a push message to the service; returns the notification it posted, if any. */
    private fun push(vararg data: Pair<String, String>): Notification? {
        // Clears earlier notifications so that singleOrNull sees only this message's result, which
        // is null when the service posted nothing.
        nm.cancelAll()
        // Every message carries the body "Metin" plus the given data pairs.
        Robolectric.setupService(LiveMessagingService::class.java).onMessageReceived(RemoteMessage(bundleOf("body" to "Metin", *data)))
        return shadowOf(nm).allNotifications.singleOrNull()
    }

    @Test
    fun notificationOpensNewsAtStartAndMatchWhenOpen() {
        val news = push("eventType" to "NEWS", "newsId" to "n1", "title" to "Yeni haber")!!
        assertEquals("Yeni haber", news.extras.getString(NotificationCompat.EXTRA_TITLE))
        val goal = push("eventType" to "GOAL", "matchId" to "m9", "teamA" to "Yıldız Spor")!!
        // The news notification's intent starts the activity, which must open item n1.
        ActivityScenario.launch<MainActivity>(shadowOf(news.contentIntent).savedIntent).use { scenario ->
            lateinit var vm: LiveViewModel
            scenario.onActivity { vm = ViewModelProvider(it)[LiveViewModel::class.java] }
            until { vm.selectedNews?.id == "n1" }
            // The goal notification's intent reaches the already running activity through
            // onNewIntent and must switch the selection to match m9.
            scenario.onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, shadowOf(goal.contentIntent).savedIntent) }
            until { vm.selectedMatch?.id == "m9" }
        }
    }

    @Test
    fun newerVersionIsDownloadedAndHandedToTheInstaller() {
        // Publishes version code 20 on the stub so the app offers an update.
        Backend.stub.publishVersion(20, "0.8.0")
        ActivityScenario.launch(MainActivity::class.java).use {
            until { rule.onAllNodesWithText("Şimdi güncelle").fetchSemanticsNodes().isNotEmpty() }
            rule.onNodeWithText("Şimdi güncelle").performClick()
            var install: Intent? = null
            until {
                // nextStartedActivity removes intents from the queue, so an intent already found
                // is kept across polls instead of being searched for again.
                install = install ?: generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW }
                install != null
            }
            assertEquals("content", install!!.data!!.scheme)
            assertEquals("application/vnd.android.package-archive", install!!.type)
            // The installer can read the content URI only if the read grant flag is set.
            assertTrue(install!!.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
            // The downloaded file in the cache must hold the published version's payload.
            assertTrue(File(app.cacheDir, "updates/update.apk").readText().contains("0.8.0"))
        }
    }

    @Test
    fun filterFollowsTheNotificationSettings() {
        app.getSharedPreferences("mavikus_live_prefs", Context.MODE_PRIVATE).edit()
            .putBoolean("notify_goal", false).putBoolean("favorite_only", true).putString("favorite_team", "Yıldız Spor").commit()
        // Goal events stay silent because goal notifications are off, even for the favorite team.
        assertNull(push("eventType" to "GOAL", "teamA" to "Yıldız Spor"))
        // A finish is shown when the favorite team is teamB.
        assertNotNull(push("eventType" to "FINISH", "teamA" to "Çınar Gücü", "teamB" to "Yıldız Spor"))
        // Neither side is the favorite, so favorite-only drops it.
        assertNull(push("eventType" to "FINISH", "teamA" to "Çınar Gücü", "teamB" to "Öncü Spor"))
        // News and start events are shown even though neither names the favorite team.
        assertNotNull(push("eventType" to "NEWS", "teamName" to "Öncü Spor"))
        assertNotNull(push("eventType" to "START"))
    }
}
