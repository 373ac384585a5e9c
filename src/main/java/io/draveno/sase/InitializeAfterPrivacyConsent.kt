/*
 * Answers a Flutter method-channel request by running privacy-approved initialization and replying
 * with success or an INITIALIZATION_FAILED error.
 */
package io.draveno.sase

import android.util.Log
import io.flutter.plugin.common.MethodChannel

/**
 * Initializes the app after the user accepts the privacy policy.
 * This creates the App instance and reports the outcome to Flutter.
 */
internal suspend fun MainActivity.initializeAfterPrivacyConsent(result: MethodChannel.Result) {
    try {
        initializePrivacyApprovedApp()

        // Reached only when initialization returns without throwing.
        result.success("Success")
    } catch (e: Exception) {
        Log.e("cylonix: MainActivity", "Failed to initialize after privacy consent", e)
        // The exception message goes to Flutter as the error text, with no details.
        result.error("INITIALIZATION_FAILED", e.message, null)
    }
}
