package com.welvelin.live

internal suspend fun LiveViewModel.performAction(match: LiveMatch, action: String, pin: String) {
    try {
        Api.action(match.id, action, pin)
        // The refresh runs only when the action call succeeds; any exception goes to error
        // instead.
        refresh()
    } catch (e: Exception) {
        error = e.message
    }
}
