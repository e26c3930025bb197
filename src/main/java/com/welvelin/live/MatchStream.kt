/*
 * Describes a match video stream; all fields, including updatedAt, are strings.
 */
package com.welvelin.live

data class MatchStream(
    val videoId: String = "",
    val youtubeUrl: String = "",
    val embedUrl: String = "",
    val label: String = "",
    val mode: String = "",
    val updatedAt: String = ""
)
