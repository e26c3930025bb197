package com.welvelin.live

/**
 * The value the server returns replaces the model's tournament state on success.
 */
internal suspend fun saveTournamentSeven(voterId: String, ballot: TournamentSevenBallot, model: LiveViewModel, done: (Boolean) -> Unit) {
    runCatching {
        Api.saveTournamentSeven(voterId, ballot)
    }.onSuccess {
        model.tournamentSeven = it
        done(true)
    }.onFailure {
        model.error = it.message
        done(false)
    }
}
