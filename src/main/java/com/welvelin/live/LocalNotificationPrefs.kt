/*
 * Holds local notification toggles; every toggle defaults to on except favoriteOnly, which
 * defaults off.
 */
package com.welvelin.live

internal data class LocalNotificationPrefs(
    val favoriteTeam: String = "",
    val matchStart: Boolean = true,
    val goal: Boolean = true,
    val result: Boolean = true,
    val news: Boolean = true,
    val favoriteOnly: Boolean = false
)
