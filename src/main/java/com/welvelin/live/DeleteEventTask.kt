package com.welvelin.live

internal class DeleteEventTask(
    private val match: LiveMatch,
    private val event: MatchEvent,
    private val pin: String,
    private val model: LiveViewModel,
) {
    suspend operator fun invoke() {
        try {
            // Match and stats reload only after the delete succeeds; any failure only sets error.
            Api.deleteEvent(match.id, event.id, pin)
            model.refresh()
            model.refreshStats()
        } catch (e: Exception) {
            model.error = e.message
        }
    }
}
