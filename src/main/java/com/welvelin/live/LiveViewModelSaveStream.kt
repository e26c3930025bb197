/*
 * Saves a stream URL and pin for the match, then reloads the stream status from Api rather than
 * using the save's result.
 */
package com.welvelin.live

import kotlin.coroutines.cancellation.CancellationException

internal suspend fun saveStream(match: LiveMatch, url: String, pin: String, model: LiveViewModel, done: (Boolean) -> Unit) {
    try {
        Api.saveMatchStream(match.id, url, pin)
        // Reload the stream status after saving
        model.streamStatus = Api.matchStream(match.id)
        done(true)
    } catch (error: Exception) {
        if (error is CancellationException) throw error
        // A failed reload also ends here, so done(false) can follow a save that succeeded.
        model.error = error.message
        done(false)
    }
}
