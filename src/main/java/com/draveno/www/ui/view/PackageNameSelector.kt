/*
 * Stateless singleton function mapping an InstalledApp to its package name.
 */
package com.draveno.www.ui.view

import com.draveno.www.ui.util.InstalledApp

internal object PackageNameSelector : (InstalledApp) -> Any? {
    override fun invoke(it: InstalledApp): Any {
        return it.packageName
    }
}
