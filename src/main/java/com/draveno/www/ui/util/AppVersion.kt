/*
 * Returns the part of the build label before its first hyphen.
 */
package com.draveno.www.ui.util

import com.draveno.www.BuildConfig

class AppVersion {
    companion object {
        fun Short(): String = BuildConfig.VERSION_NAME.split("-")[0]
    }
}
