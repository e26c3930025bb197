/*
 * Records a card through Api, then reloads the match and its stats, and reports to done whether
 * every step succeeded.
 */
package com.welvelin.live

internal suspend fun LiveViewModel.performAddCard(
    match: LiveMatch,
    team: String,
    player: String,
    card: String,
    minute: Int,
    pin: String,
    done: (Boolean) -> Unit,
) {
    try {
        Api.card(match.id, team, player, card, minute, pin)
        refresh()
        refreshStats()
        done(true)
    } catch (_: Exception) {
        done(false)
    }
}
