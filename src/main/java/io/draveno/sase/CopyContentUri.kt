/*
 * Copies the bytes behind a content URI to a file path and replies on the main thread with the
 * path or a COPY_FAILED error.
 */
package io.draveno.sase

import android.net.Uri
import android.util.Log
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Streams a content:// URI to an absolute file path. The result is delivered
 * via Dispatchers.Main.
 *
 * Atomic: streams into a sibling `<dest>.part`, only renames to [destPath] on
 * full success. The part is always cleaned up on failure, so a failed copy
 * never leaves a partial file behind.
 * Large files stream via InputStream -> OutputStream copyTo.
 */
internal suspend fun MainActivity.copyContentUri(uri: String, destPath: String, result: MethodChannel.Result) {
    val dest = File(destPath)
    // For example, a destPath of /x/a.pdf gives /x/a.pdf.part, in the same directory as the
    // target.
    val part = File("$destPath.part")
    try {
        // The mkdirs result is ignored, so a missing directory only shows up when the part file
        // fails to open.
        dest.parentFile?.mkdirs()
        val input = contentResolver.openInputStream(Uri.parse(uri))
            ?: throw IOException("openInputStream failed for $uri")
        input.use { stream -> FileOutputStream(part).use { stream.copyTo(it) } }
        // renameTo returns false instead of throwing, so the failure is turned into an exception
        // to reach the cleanup path.
        if (!part.renameTo(dest)) throw IOException("rename to $destPath failed")
        withContext(Dispatchers.Main) { result.success(destPath) }
    } catch (e: Exception) {
        Log.e("cylonix: MainActivity", "copyContentUri failed: ${e.message}")
        // Errors from deleting are swallowed so the error reply is still sent.
        try { part.delete() } catch (_: Exception) {}
        withContext(Dispatchers.Main) { result.error("COPY_FAILED", e.message, null) }
    }
}
