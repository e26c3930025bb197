/*
 * Posts a goal through Api, reloads the match and its stats, and calls done with true, or false if
 * any step throws.
 */
package com.welvelin.live

internal suspend fun LiveViewModel.performAddGoal(
    match: LiveMatch,
    team: String,
    player: String,
    minute: Int,
    pin: String,
    done: (Boolean) -> Unit,
) {
    try {
        Api.goal(match.id, team, player, minute, pin)
        refresh()
        refreshStats()
        done(true)
    } catch (_: Exception) {
        done(false)
    }
}
