/*
 * Deletes a comment from a news item, then reloads its comments, its detail and the news list; any
 * failure stops the reloads and sets newsError.
 */
package com.welvelin.live

internal class DeleteNewsCommentTask(
    private val id: String,
    private val comment: NewsComment,
    private val pin: String,
    private val model: LiveViewModel,
) {
    suspend operator fun invoke() {
        try {
            Api.deleteNewsComment(id, comment.id, pin)
            model.newsComments = Api.newsComments(id)
            model.selectedNews = Api.newsDetail(id)
            model.news = Api.news()
            model.newsError = null
        } catch (e: Exception) {
            model.newsError = e.message
        }
    }
}
