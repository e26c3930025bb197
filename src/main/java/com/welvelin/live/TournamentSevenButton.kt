/*
 * Builds a ballot from the shared slot draft on every recomposition and sends it to the view model
 * when the button is pressed. The button is enabled only when the caller marks the draft complete
 * and voting is open. TournamentSevenButtonLabel supplies the button text.
 */
package com.welvelin.live

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

@Composable
internal fun TournamentSevenButton(
        complete: Boolean,
        status: TournamentSevenStatus,
        vm: LiveViewModel,
        slotDraft: MutableState<Map<String, String>>,
        voterId: String,
        saved: Boolean
) {
    val draft = slotDraft.value
    // Missing slots count as empty and are dropped from the ballot
    fun v(code: String) = draft[code].orEmpty()
    // Fixed slot codes give one goalkeeper and two each of defenders, midfielders and forwards, so
    // 1+2+2+2 = 7. Blank slots are filtered out, so a draft with only DEF1 filled yields a
    // one-entry defender list.
    val ballot =
            TournamentSevenBallot(
                    listOf(v("GK1")).filter { it.isNotBlank() },
                    listOf(v("DEF1"), v("DEF2")).filter { it.isNotBlank() },
                    listOf(v("MID1"), v("MID2")).filter { it.isNotBlank() },
                    listOf(v("FWD1"), v("FWD2")).filter { it.isNotBlank() }
            )
    // The click sends the ballot built in this composition, and `saved` only changes the label.
    Button(
            onClick = { vm.saveTournamentSeven(voterId, ballot) },
            modifier = Modifier.fillMaxWidth(),
            enabled = complete && status.votingOpen,
            colors = ButtonDefaults.buttonColors(containerColor = Gold, contentColor = Dark),
            content = { TournamentSevenButtonLabel(status, complete, saved) }
    )
}
