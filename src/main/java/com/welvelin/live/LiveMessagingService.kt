/*
 * Turns incoming push messages into Android notifications, after filtering them by the user's
 * per-event-type switches and an optional favorite-team restriction stored in app preferences. The
 * title and body come from the notification payload, with data fields as the fallback. Each
 * notification that is shown opens the main activity, carrying any news or match id.
 */
package com.welvelin.live

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.util.Locale

class LiveMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        val notificationTitle = message.notification?.title ?: message.data["title"] ?: "MAVIKUS Canlı"
        // A message with neither a notification body nor a "body" data field shows nothing.
        val body = message.notification?.body ?: message.data["body"] ?: return

        // A missing eventType becomes an empty string, which reaches the else branch below and is
        // always allowed.
        val eventType = (message.data["eventType"] ?: "").uppercase(Locale.ROOT)
        val newsId = message.data["newsId"].orEmpty()
        val matchId = message.data["matchId"].orEmpty()
        val affectedTeams = listOf(
            message.data["teamName"].orEmpty(),
            message.data["teamA"].orEmpty(),
            message.data["teamB"].orEmpty(),
        ).filter { it.isNotBlank() }

        val prefs = appPrefs(this)
        // Every switch defaults to true when it was never saved, and REMINDER shares the
        // match-start switch.
        val allowedByType = when (eventType) {
            "GOAL" -> prefs.getBoolean("notify_goal", true)
            "START" -> prefs.getBoolean("notify_match_start", true)
            "NEWS" -> prefs.getBoolean("notify_news", true)
            "FINISH" -> prefs.getBoolean("notify_result", true)
            "REMINDER" -> prefs.getBoolean("notify_match_start", true)
            else -> true
        }
        if (!allowedByType) return

        val favoriteOnly = prefs.getBoolean("favorite_only", false)
        val favoriteTeam = prefs.getString("favorite_team", "")?.trim().orEmpty()
        if (favoriteOnly && favoriteTeam.isNotBlank() && eventType != "NEWS") {
            // Messages with no team fields still pass in favorite-only mode, and team names must
            // match exactly.
            if (affectedTeams.isNotEmpty() && !affectedTeams.contains(favoriteTeam)) return
        }

        val manager = getSystemService(NotificationManager::class.java)
        val channelId = "live_match_events"
        val channel = NotificationChannel(channelId, "Canlı Maç ve Lig Haberleri", NotificationManager.IMPORTANCE_HIGH)
        manager.createNotificationChannel(channel)

        val openIntent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            // The news id is added only for NEWS events, but the match id is added for any event
            // that has one.
            if (eventType == "NEWS" && newsId.isNotBlank()) {
                putExtra("openNewsId", newsId)
            }
            if (matchId.isNotBlank()) {
                putExtra("openMatchId", matchId)
            }
        }
        // Request code keeps one pending intent per news item or per match event type
        val pendingIntent = PendingIntent.getActivity(
            this,
            when {
                newsId.isNotBlank() -> newsId.hashCode()
                // A newsId takes precedence even for non-NEWS events. GOAL and FINISH for one
                // match get different codes, so FLAG_UPDATE_CURRENT only replaces extras for the
                // same match and event type.
                matchId.isNotBlank() -> matchId.hashCode() xor eventType.hashCode()
                else -> System.currentTimeMillis().toInt()
            },
            openIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )

        val notification = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(notificationTitle)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()

        // The truncated time gives each notification its own id, so later ones do not replace
        // earlier ones.
        manager.notify(System.currentTimeMillis().toInt(), notification)
    }
}
