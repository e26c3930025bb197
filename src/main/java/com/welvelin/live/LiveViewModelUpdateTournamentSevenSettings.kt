/*
 * Saves tournament seven settings with the pin, reloads it for the voter, and reports the outcome
 * through done.
 */
package com.welvelin.live

import kotlin.coroutines.cancellation.CancellationException

internal suspend fun LiveViewModel.runTournamentSevenUpdate(
    votingOpen: Boolean,
    resultsPublished: Boolean,
    pin: String,
    voterId: String?,
    done: (Boolean) -> Unit
) {
    runCatching { Api.updateTournamentSevenSettings(votingOpen, resultsPublished, pin); tournamentSeven = Api.tournamentSeven(voterId) }
        .onSuccess { done(true) }
        .onFailure { if (it is CancellationException) throw it; error = it.message; done(false) }
}
