/*
 * Adds two app-bar icon buttons whose only effect is to set a caller-owned flag to true, showPrefs
 * for one and showPin for the other; the caller reads them, and nothing here sets either back to
 * false.
 */
package com.welvelin.live

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun RowScope.MatchListAppBarActions(
    showPrefs: MutableState<Boolean>,
    showPin: MutableState<Boolean>
) {
    IconButton(onClick = { showPrefs.value = true }) {
        Icon(Icons.Default.Settings, contentDescription = "Ayarlar")
    }

    IconButton(onClick = { showPin.value = true }) {
        Icon(Icons.Default.Lock, contentDescription = "G\u00f6zlemci")
    }
}
