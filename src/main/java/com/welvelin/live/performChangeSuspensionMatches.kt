/*
 * Sets a suspension's match count to next, then reloads the discipline status for match; any
 * failure only stores its message in error.
 */
package com.welvelin.live

internal suspend fun LiveViewModel.performChangeSuspensionMatches(
    item: SuspensionItem,
    next: Int,
    pin: String,
    match: LiveMatch,
) {
    try {
        Api.updateSuspension(item.id, next, pin)
        disciplineStatus = Api.matchDiscipline(match.id)
    } catch (e: Exception) {
        error = e.message
    }
}
