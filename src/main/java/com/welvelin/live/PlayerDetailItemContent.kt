/*
 * Puts a player's detail content inside a Material 3 card that uses the Panel container colour.
 */
package com.welvelin.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable

class PlayerDetailItemContent(private val detail: PlayerDetail, private val model: LiveViewModel) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Card(
            colors = CardDefaults.cardColors(containerColor = Panel)
        ) { PlayerDetailCardContent(detail, model).invoke(this) }
    }
}
