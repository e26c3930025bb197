/*
 * Callback that asks the view model to open this stat's player.
 */
package com.welvelin.live

class PlayerStatTapAction(private val vm: LiveViewModel, private val p: PlayerOverviewStat) : () -> Unit {

    override fun invoke() {
        vm.openPlayer(p.id)
    }
}
