/*
 * Draws a full-width, 46dp-tall button with 10dp rounded corners inside a lazy list item. Its
 * click sets the view model's showSwitchDialog flag to true, and its label is delegated to
 * SwitchModeButtonText with the same allowSelected state.
 */
package com.draveno.www.ui.view

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.draveno.www.ui.util.set
import com.draveno.www.ui.viewModel.SplitTunnelAppPickerViewModel

internal class SwitchModeButton(
    private val model: SplitTunnelAppPickerViewModel,
    private val allowSelected: State<Boolean>
) {
    @Composable
    fun invoke(itemScope: LazyItemScope) {
        // The button is always enabled, and a click only raises the flag. The content lambda runs
        // in the button's RowScope, which is passed as this to the label.
        Button(
            onClick = { model.showSwitchDialog.set(true) },
            modifier = Modifier.fillMaxWidth().height(46.dp),
            enabled = true,
            shape = RoundedCornerShape(10.dp),
            content = {
                SwitchModeButtonText(
                     allowSelected
                ).invoke(this)
            }
        )
    }
}
