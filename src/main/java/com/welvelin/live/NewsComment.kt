/*
 * Comment record; every field, including the creation time, defaults to an empty string.
 */
package com.welvelin.live

data class NewsComment(
    val id: String = "",
    val authorName: String = "",
    val body: String = "",
    val createdAt: String = ""
)
