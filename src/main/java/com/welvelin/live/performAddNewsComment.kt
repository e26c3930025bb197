/*
 * Posts a trimmed comment on one news item, then reloads its comments, its detail and the news
 * list; newsError is cleared only when every call succeeds.
 */
package com.welvelin.live

internal suspend fun LiveViewModel.performAddNewsComment(
    id: String,
    authorName: String,
    body: String,
    done: (Boolean) -> Unit,
) {
    try {
        Api.addNewsComment(id, authorName.trim(), body.trim())
        newsComments = Api.newsComments(id)
        selectedNews = Api.newsDetail(id)
        news = Api.news()
        newsError = null
        done(true)
    } catch (e: Exception) {
        newsError = e.message
        done(false)
    }
}
