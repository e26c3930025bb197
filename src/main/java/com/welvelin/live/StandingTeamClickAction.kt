/*
 * Callback that asks the view model to open this row's team.
 */
package com.welvelin.live

class StandingTeamClickAction(private val vm: LiveViewModel, private val r: StandingRow) : () -> Unit {

    override fun invoke() {
        vm.openTeam(r.team)
    }
}
