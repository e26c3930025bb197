/*
 * Holds a player's id and name, both defaulting to empty strings.
 */
package com.welvelin.live

data class PlayerItem(
    val id: String = "",
    val name: String = ""
)
