/*
 * Pushes the current app-list access result into Compose state whenever an upstream Unit flow
 * emits. Any UI that reads the state recomposes after each re-check.
 */
package com.draveno.www.ui.view

import android.content.Context
import androidx.compose.runtime.MutableState
import com.draveno.www.ui.util.AppListAccess
import com.draveno.www.ui.viewModel.SplitTunnelAppPickerViewModel
import kotlinx.coroutines.flow.FlowCollector

// Re-checks app list access each time the flow emits.
internal class AppListPermissionCollector(
    private val appListPermissionGranted: MutableState<Boolean>,
    private val context: Context,
    private val model: SplitTunnelAppPickerViewModel
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // The value is overwritten rather than toggled, so repeated emissions simply refresh it.
        appListPermissionGranted.value = AppListAccess.isGranted(context, model.installedAppsManager)
    }
}
