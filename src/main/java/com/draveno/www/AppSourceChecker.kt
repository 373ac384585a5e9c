/*
 * Reports which package installed this app, or null when the lookup throws.
 */
package com.draveno.www

import android.content.Context
import android.os.Build

/** Tells which app store installed this app. */
object AppSourceChecker {
    fun getInstallerPackageName(context: Context): String? = try {
        // From Android R on, install source info replaces the deprecated call below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            context.packageManager.getInstallSourceInfo(context.packageName).installingPackageName
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getInstallerPackageName(context.packageName)
        }
    } catch (_: Exception) {
        null
    }
}
