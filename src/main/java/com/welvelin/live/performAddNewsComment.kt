package com.welvelin.live

internal suspend fun LiveViewModel.performAddNewsComment(
    id: String,
    authorName: String,
    body: String,
    done: (Boolean) -> Unit,
) {
    try {
        Api.addNewsComment(id, authorName.trim(), body.trim())
        // Comments, detail and feed reload in order; a throw at any step skips the rest.
        setNewsComments(Api.newsComments(id))
        setSelectedNews(Api.newsDetail(id))
        setNews(Api.news())
        // Clears any error left by an earlier failure.
        setNewsError(null)
        done(true)
    } catch (e: Exception) {
        setNewsError(e.message)
        done(false)
    }
}
