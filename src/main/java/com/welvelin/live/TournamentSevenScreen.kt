package com.welvelin.live

import androidx.compose.runtime.Composable

@Composable
fun TournamentSevenScreen(vm: LiveViewModel) {
}
