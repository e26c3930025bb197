package com.welvelin.live

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.firebase.messaging.FirebaseMessaging
import kotlin.text.isNotBlank

class MainActivity : ComponentActivity() {
    /**
     * Held as Compose state so that onNewIntent can set it and the LaunchedEffect keyed on it runs
     * again.
     */
    private val pendingNewsId = mutableStateOf<String?>(null)

    private val pendingMatchId = mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        pendingNewsId.value = intent?.getStringExtra("openNewsId")
        // "openMatchId" wins when both extras are present; "matchId" is only the fallback.
        pendingMatchId.value = intent?.getStringExtra("openMatchId") ?: intent?.getStringExtra("matchId")

        FirebaseMessaging.getInstance().subscribeToTopic("tufan_live")

        setContent {

            // The permission result is not used
            val notificationLauncher = rememberLauncherForActivityResult(
                contract = ActivityResultContracts.RequestPermission()
            ) { isGranted ->
            }

            LaunchedEffect(Unit) {
                // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions
                // skip the request.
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
                val vm: LiveViewModel = viewModel()

                val pendingNews by pendingNewsId
                val pendingMatch by pendingMatchId

                LaunchedEffect(pendingNews) {
                    // Null or blank ids are skipped and not cleared.
                    pendingNews?.takeIf { it.isNotBlank() }?.let {
                        vm.openNewsById(it)
                        // Reset to null so that a later intent with the same id changes the key
                        // and opens the item again.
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
        // Replaces the stored intent so later reads of intent see this one.
        setIntent(intent)
        pendingNewsId.value = intent.getStringExtra("openNewsId")
        pendingMatchId.value = intent.getStringExtra("openMatchId") ?: intent.getStringExtra("matchId")
    }
}
