/*
 * Saves a match favorite; the returned status or the error message goes on the model before done
 * runs.
 */
package com.welvelin.live

import kotlin.coroutines.cancellation.CancellationException

internal suspend fun saveFavorite(match: LiveMatch, voterId: String, choice: String, model: LiveViewModel, done: (Boolean) -> Unit) {
    runCatching {
        Api.saveFavorite(match.id, voterId, choice)
    }.onSuccess {
        model.favoriteStatus = it
        done(true)
    }.onFailure {
        // Cancellation is rethrown so it never reaches done(false).
        if (it is CancellationException) throw it
        model.error = it.message
        done(false)
    }
}
