/*
 * Renders the standings as one card: a header, a divider, then a row and divider for each entry in
 * vm.standings. One shared MutableState holds the expanded team's name, so at most one team name
 * is expanded and an empty string means none. Row clicks toggle that state; a row's open action
 * passes the team name to the view model.
 */
package com.welvelin.live

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

// Standings table card: header plus one expandable row per team.
internal class StandingsItemContent(
    private val vm: LiveViewModel,
    private val expandedTeam: MutableState<String>
) {
    @Composable
    operator fun invoke(items: LazyItemScope) {
        Card(
            colors = CardDefaults.cardColors(containerColor = Panel)
        ) {
            Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                CompactStandingHeader()
                androidx.compose.material3.HorizontalDivider(color = Color(0xFF303640))
                // Rows match by team name, so two entries with the same team would both show as
                // expanded.
                vm.standings.forEach { row ->
                    val expanded = expandedTeam.value == row.team
                    // Clicking the expanded row collapses it, otherwise it expands this team.
                    val onClick: () -> Unit = remember(expandedTeam, expanded, row) {
                        {
                            expandedTeam.value = if (expanded) "" else row.team
                        }
                    }
                    // Rebuilt only when the view model or the row changes.
                    val onOpenTeam: () -> Unit = remember(vm, row) {
                        {
                            openTeamFromStanding(vm, row)
                        }
                    }
                    CompactStandingRow(
                        row,
                        expanded,
                        onClick,
                        onOpenTeam
                    )
                    androidx.compose.material3.HorizontalDivider(color = Color(0xFF252B33))
                }
            }
        }
    }

    private fun openTeamFromStanding(vm: LiveViewModel, row: StandingRow) {
        vm.openTeam(row.team)
    }
}
