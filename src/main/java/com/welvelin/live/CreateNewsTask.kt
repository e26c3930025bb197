/*
 * Creates a news item from trimmed text, refreshes the model's news list and reports the new id or
 * the error message through done.
 */
package com.welvelin.live

internal class CreateNewsTask(
    private val title: String,
    private val summary: String,
    private val detail: String,
    private val imageData: String,
    private val pin: String,
    private val model: LiveViewModel,
    private val done: (Boolean, String?) -> Unit,
) {
    suspend operator fun invoke() {
        try {
            val id = Api.createNews(title.trim(), summary.trim(), detail.trim(), imageData, pin)
            // If this reload fails, done(false) still runs after creation.
            model.news = Api.news()
            model.newsError = null
            done(true, id)
        } catch (e: Exception) {
            model.newsError = e.message
            done(false, e.message)
        }
    }
}
