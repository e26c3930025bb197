/*
 * Groups one FavoriteChoiceResult each for home, draw and away, all default-constructed.
 */
package com.welvelin.live

data class FavoriteResults(
    val home: FavoriteChoiceResult = FavoriteChoiceResult(),
    val draw: FavoriteChoiceResult = FavoriteChoiceResult(),
    val away: FavoriteChoiceResult = FavoriteChoiceResult()
)
