/*
 * Holds the split-tunnel picker's state: the source of installed apps, a dialog flag and the
 * selected package names in selection order.
 */
package com.draveno.www.ui.viewModel

import androidx.lifecycle.ViewModel
import com.draveno.www.UninitializedApp
import com.draveno.www.ui.util.InstalledAppsManager
import com.draveno.www.ui.util.set
import kotlinx.coroutines.flow.MutableStateFlow

/** The split-tunnel picker's state: the apps on the device, the chosen packages and the mode dialog. */
class SplitTunnelAppPickerViewModel : ViewModel() {
    val installedAppsManager =
        UninitializedApp.get().let { InstalledAppsManager(it.packageManager, it.packageName) }
    val showSwitchDialog = MutableStateFlow(false)
    val selectedPackageNames = MutableStateFlow<List<String>>(emptyList())

    fun select(packageName: String) {
        // Skips packages already chosen, so each appears once and new picks go to the end.
        if (packageName !in selectedPackageNames.value) selectedPackageNames.set(selectedPackageNames.value + packageName)
    }

    fun deselect(packageName: String) {
        // Removing a package that is not selected leaves the list unchanged.
        selectedPackageNames.set(selectedPackageNames.value - packageName)
    }
}
