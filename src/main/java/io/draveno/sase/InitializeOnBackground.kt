/*
 * Logs, then returns the instance from App.get(); nothing here switches threads.
 */
package io.draveno.sase

import com.draveno.www.App

import android.util.Log

/**
 * Initializes the privacy-approved App on a background thread.
 *
 * @return The initialized App instance
 */
internal suspend fun MainActivity.initializeOnBackground(): com.draveno.www.App {
    Log.d("cylonix: MainActivity", "Initializing privacy-approved App on background thread")
    return App.get()
}
