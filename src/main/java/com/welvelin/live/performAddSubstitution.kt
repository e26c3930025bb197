/*
 * Sends a substitution through Api and reloads the match; on failure the same exception message is
 * stored in error and also handed to done with false.
 */
package com.welvelin.live

internal suspend fun LiveViewModel.performAddSubstitution(
    match: LiveMatch,
    team: String,
    playerOut: String,
    playerIn: String,
    minute: Int,
    goalkeeperChange: Boolean,
    pin: String,
    done: (Boolean, String?) -> Unit,
) {
    try {
        Api.substitution(match.id, team, playerOut, playerIn, minute, goalkeeperChange, pin)
        refresh()
        done(true, null)
    } catch (e: Exception) {
        error = e.message
        done(false, e.message)
    }
}
