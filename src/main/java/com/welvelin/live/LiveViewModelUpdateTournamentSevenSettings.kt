package com.welvelin.live

internal suspend fun LiveViewModel.runTournamentSevenUpdate(
    votingOpen: Boolean,
    resultsPublished: Boolean,
    pin: String,
    voterId: String?,
    done: (Boolean) -> Unit
) {
    // Reload tournamentSeven before done(true) so callers see fresh state; failures keep the
    // message.
    runCatching { Api.updateTournamentSevenSettings(votingOpen, resultsPublished, pin) }
        .onSuccess { tournamentSeven = Api.tournamentSeven(voterId); done(true) }
        .onFailure { error = it.message; done(false) }
}
