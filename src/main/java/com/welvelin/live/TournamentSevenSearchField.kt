/*
 * Shows a single-line outlined search field whose text is held in a MutableState passed in by the
 * caller. Anything else reading that same state sees each new query.
 */
package com.welvelin.live

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

    internal class TournamentSevenSearchField(
        private val search: MutableState<String>,
    ) {
        @Composable
        operator fun invoke(scope: LazyItemScope) {
            val value = search.value
            val modifier = Modifier.fillMaxWidth()
            OutlinedTextField(
                value = value,
                onValueChange = { search.value = it },
                modifier = modifier,
                label = { Text("Oyuncu ara") },
                singleLine = true,
            )
        }
    }
