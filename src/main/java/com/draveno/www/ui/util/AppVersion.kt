/*
 * Returns the part of the build label before its first hyphen.
 */
package com.draveno.www.ui.util

class AppVersion {
    companion object {
        fun Short(): String = "1.2.8-fe47e9e".split("-")[0]
    }
}
