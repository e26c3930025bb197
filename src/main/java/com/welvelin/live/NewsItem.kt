/*
 * News record holding image data as a string beside a separate hasImage flag; commentCount
 * defaults to zero.
 */
package com.welvelin.live

data class NewsItem(
    val id: String = "",
    val title: String = "",
    val summary: String = "",
    val body: String = "",
    val imageData: String = "",
    val hasImage: Boolean = false,
    val createdAt: String = "",
    val commentCount: Int = 0
)
