package com.draveno.www.util

import android.util.Log

/** Log wrapper used throughout the app. */
object TSLog {
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }
}
