/*
 * Renders the semibold label of the mode-switch button, choosing its string from the allowSelected
 * flag held in State.
 */
package com.draveno.www.ui.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.draveno.www.R

internal class SwitchModeButtonText(
    private val allowSelected: State<Boolean>
) {
    @Composable
    fun invoke(rowScope: RowScope) {
        // The label offers the opposite mode: true picks the switch-to-exclude text, false the
        // switch-to-include text. Reading .value during composition recomposes the label when the
        // flag changes.
        val text = if (allowSelected.value) {
            R.string.switch_to_select_to_exclude
        } else {
            R.string.switch_to_select_to_include
        }
        Text(
            text = stringResource(text),
            fontWeight = FontWeight.SemiBold
        )
    }
}
