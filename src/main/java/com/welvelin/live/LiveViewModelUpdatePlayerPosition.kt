package com.welvelin.live

internal suspend fun updatePlayerPosition(playerId: String, position: String, pin: String, team: String?, model: LiveViewModel, done: (Boolean) -> Unit) {
    runCatching {
        Api.updatePlayerPosition(playerId, position, pin)
    }.onSuccess {
        // Reloads run outside runCatching: their exceptions reach the caller and done is never
        // called.
        if (team != null) model.teamStats = Api.teamStats(team)
        model.playerOverview = Api.playerOverview()
        done(true)
    }.onFailure {
        model.error = it.message
        done(false)
    }
}
