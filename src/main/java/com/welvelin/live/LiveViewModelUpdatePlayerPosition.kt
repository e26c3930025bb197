package com.welvelin.live

import kotlin.coroutines.cancellation.CancellationException

internal suspend fun updatePlayerPosition(playerId: String, position: String, pin: String, team: String?, model: LiveViewModel, done: (Boolean) -> Unit) {
    runCatching {
        Api.updatePlayerPosition(playerId, position, pin)
        // The reloads run inside runCatching too: a failed reload sets error and calls done(false).
        if (team != null) model.teamStats = Api.teamStats(team)
        model.playerOverview = Api.playerOverview()
    }.onSuccess {
        done(true)
    }.onFailure {
        if (it is CancellationException) throw it
        model.error = it.message
        done(false)
    }
}
