package com.draveno.www.ui.util

import android.content.Intent
import android.content.pm.PackageManager

data class InstalledApp(val name: String, val packageName: String)

/** Lists the launchable apps of other packages, which the split-tunnel picker offers. */
class InstalledAppsManager(val packageManager: PackageManager, private val ownPackageName: String) {
    fun fetchInstalledApps(): List<InstalledApp> =
        packageManager.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)
            .map { it.activityInfo.applicationInfo }
            .filter { it.packageName != ownPackageName }
            .distinctBy { it.packageName }
            .map { InstalledApp(packageManager.getApplicationLabel(it).toString(), it.packageName) }
            .sortedBy { it.name.lowercase() }

    /** False when the system hides the other apps from this one. */
    fun canReadAppList(): Boolean = fetchInstalledApps().isNotEmpty()
}
