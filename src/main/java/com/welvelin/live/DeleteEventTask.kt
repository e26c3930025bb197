package com.welvelin.live

internal class DeleteEventTask(
    private val match: LiveMatch,
    private val event: MatchEvent,
    private val pin: String,
    private val model: LiveViewModel,
) {
    suspend operator fun invoke() {
        try {
            // Events, match and stats reload only after the delete succeeds; any failure only sets
            // error. refresh reloads events only for a live match, so they are reloaded here.
            Api.deleteEvent(match.id, event.id, pin)
            model.events = Api.events(match.id)
            model.refresh()
            model.refreshStats()
        } catch (e: Exception) {
            model.error = e.message
        }
    }
}
