package com.welvelin.live

/**
 * Stores the returned status before done(true); failures report a possibly null message.
 */
internal suspend fun saveFavorite(match: LiveMatch, voterId: String, choice: String, model: LiveViewModel, done: (Boolean) -> Unit) {
    runCatching {
        Api.saveFavorite(match.id, voterId, choice)
    }.onSuccess {
        model.setFavoriteStatus(it)
        done(true)
    }.onFailure {
        model.setError(it.message)
        done(false)
    }
}
