/*
 * Checks a pin and stores it as the observer pin only when accepted.
 */
package com.welvelin.live

internal class LoginTask(
    private val pin: String,
    private val model: LiveViewModel,
    private val done: (Boolean) -> Unit,
) {
    suspend operator fun invoke() {
        try {
            val ok = Api.login(pin)
            if (ok) model.observerPin = pin
            done(ok)
        } catch (e: Exception) {
            // Errors report as a rejected pin.
            done(false)
        }
    }
}
