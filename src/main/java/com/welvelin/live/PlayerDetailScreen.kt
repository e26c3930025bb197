package com.welvelin.live

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Back goes through closePlayer, which leaves an open team selected, so the team page shows again.
 */
@Composable
fun PlayerDetailScreen(vm: LiveViewModel) {
    DetailScaffold("Oyuncu", vm::closePlayer) { pad ->
        val s = vm.playerStats ?: return@DetailScaffold Loading(pad)
        val history = s.history
        ListColumn(Modifier.fillMaxSize().padding(pad)) {
            item { PlayerDetailItemContent(s.player, vm)(this) }
            item { Heading("GOL / KART GEÇMİŞİ") }
            // The key selector returns a nullable key, which items(count, key) does not take, so
            // only the content type goes through the list adapters.
            items(history.size, contentType = PlayerDetailItemsContentTypeLambda(PlayerDetailItemsNullKey, history)) { i ->
                Card(
                    Modifier.fillMaxWidth().clickable(onClick = OpenMatchAction(vm, history[i])),
                    colors = CardDefaults.cardColors(containerColor = Panel)
                ) { PlayerDetailEventRow(history[i])() }
            }
        }
    }
}
