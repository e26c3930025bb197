/*
 * Loads tournament data for a voter into the model, clearing the error on success and keeping the
 * previous data on failure.
 */
package com.welvelin.live

internal class LoadTournamentSevenTask(
    private val voterId: String,
    private val model: LiveViewModel,
) {
    suspend operator fun invoke() {
        runCatching { Api.tournamentSeven(voterId) }
            .onSuccess {
                model.tournamentSeven = it
                model.error = null
            }
            .onFailure {
                model.error = it.message
            }
    }
}
