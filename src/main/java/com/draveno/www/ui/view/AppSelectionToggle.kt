/*
 * Checkbox-style callback: a checked value selects the app's package in the view model, and an
 * unchecked value deselects it.
 */
package com.draveno.www.ui.view

import com.draveno.www.ui.util.InstalledApp
import com.draveno.www.ui.viewModel.SplitTunnelAppPickerViewModel

internal class AppSelectionToggle(
    private val model: SplitTunnelAppPickerViewModel,
    private val app: InstalledApp
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        when {
            checked -> model.select(app.packageName)
            else -> model.deselect(app.packageName)
        }
    }
}
