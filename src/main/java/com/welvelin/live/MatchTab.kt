/*
 * Four tabs with display titles; declaration order fixes each tab's ordinal, so reordering changes
 * ordinals.
 */
package com.welvelin.live

enum class MatchTab(val title: String) {
    OVERVIEW("ÖZET"),
    EVENTS("OLAYLAR"),
    PERFORMANCE("PERFORMANS"),
    PREDICTIONS("TAHMİNLER")
}
