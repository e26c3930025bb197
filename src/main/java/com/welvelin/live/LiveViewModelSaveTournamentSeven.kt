/*
 * Submits a voter's tournament seven ballot and stores the returned result on the model, or the
 * error message on failure, before calling done.
 */
package com.welvelin.live

import kotlin.coroutines.cancellation.CancellationException

internal suspend fun saveTournamentSeven(voterId: String, ballot: TournamentSevenBallot, model: LiveViewModel, done: (Boolean) -> Unit) {
    runCatching {
        Api.saveTournamentSeven(voterId, ballot)
    }.onSuccess {
        model.tournamentSeven = it
        done(true)
    }.onFailure {
        if (it is CancellationException) throw it
        model.error = it.message
        done(false)
    }
}
