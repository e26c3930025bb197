/*
 * Wraps opening a history event's match as a plain callable.
 */
package com.welvelin.live

class OpenMatchAction(private val model: LiveViewModel, private val event: PlayerHistoryEvent) : () -> Unit {
    override fun invoke() {
        model.openMatchById(event.matchId)
    }
}
