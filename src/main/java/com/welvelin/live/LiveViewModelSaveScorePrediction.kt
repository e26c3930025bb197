/*
 * Submits a home and away score prediction for the match, then stores the returned status on the
 * model and calls done(true).
 */
package com.welvelin.live

import kotlin.coroutines.cancellation.CancellationException

internal suspend fun saveScorePrediction(match: LiveMatch, voterId: String, home: Int, away: Int, model: LiveViewModel, done: (Boolean) -> Unit) {
    runCatching {
        Api.saveScorePrediction(match.id, voterId, home, away)
    }.onSuccess {
        model.scorePredictionStatus = it
        done(true)
    }.onFailure {
        if (it is CancellationException) throw it
        // On failure only error changes; the previous prediction status stays as it was.
        model.error = it.message
        done(false)
    }
}
