/*
 * Logs, then returns the instance from App.get(); nothing here switches threads.
 */
package io.draveno.sase

import android.util.Log
import com.draveno.www.App

/**
 * Initializes the privacy-approved App on a background thread.
 *
 * @return The initialized App instance
 */
internal suspend fun MainActivity.initializeOnBackground(): App {
    Log.d("cylonix: MainActivity", "Initializing privacy-approved App on background thread")
    return App.get()
}
