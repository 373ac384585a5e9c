/*
 * Imports shared files one URI at a time so that one failure does not stop the rest, then queues
 * only the successful paths.
 */
package io.draveno.sase

import android.net.Uri
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Copies shared content URIs into app-cache files, queues the resulting paths
 * in pendingSharedFilePaths and then notifies Flutter on the main thread via
 * the `sharedFilesAvailable` method-channel call.
 */
internal suspend fun MainActivity.consumeSharedUris(uris: List<Uri>) {
    val paths = ArrayList<String>()
    for (uri in uris) {
        try {
            // A null result is skipped silently; only thrown exceptions are logged.
            copySharedUriToCache(uri)?.let { paths.add(it) }
        } catch (e: Exception) {
            Log.e("cylonix: MainActivity", "Failed to import shared URI $uri", e)
        }
    }
    // Nothing is queued or signalled if the list was empty or every URI failed.
    if (paths.isEmpty()) return

    // The lock is the list itself.
    synchronized(pendingSharedFilePaths) {
        pendingSharedFilePaths.addAll(paths)
    }

    withContext(Dispatchers.Main) {
        // The call carries no arguments.
        methodChannel?.invokeMethod("sharedFilesAvailable", null)
    }
}
