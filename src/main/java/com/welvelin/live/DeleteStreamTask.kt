/*
 * Removes a match's stream, rereads its status into the model and tells done whether both steps
 * worked; failures set the model's error.
 */
package com.welvelin.live

internal class DeleteStreamTask(
    private val match: LiveMatch,
    private val pin: String,
    private val model: LiveViewModel,
    private val done: (Boolean) -> Unit,
) {
    suspend operator fun invoke() {
        try {
            Api.deleteMatchStream(match.id, pin)
            model.streamStatus = Api.matchStream(match.id)
            done(true)
        } catch (e: Exception) {
            model.error = e.message
            done(false)
        }
    }
}
