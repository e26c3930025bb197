/*
 * Picks the label in priority order. Closed voting overrides everything else. Otherwise a complete
 * draft shows update or save depending on `saved`, and an incomplete one asks the user to fill all
 * seven slots.
 */
package com.welvelin.live

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun TournamentSevenButtonLabel(
        status: TournamentSevenStatus,
        complete: Boolean,
        saved: Boolean
) {
    Text(
            text =
                    when {
                        !status.votingOpen -> "OYLAMA KAPALI"
                        complete -> if (saved) "OYUMU GÜNCELLE" else "OYUMU KAYDET"
                        else -> "7/7 TAMAMLA"
                    },
            fontWeight = FontWeight.ExtraBold
    )
}
