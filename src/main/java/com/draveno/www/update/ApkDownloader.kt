/*
 * Downloads an update APK over HTTPS into the app cache, but only after the URL passes a fixed
 * host allowlist. download runs on the IO dispatcher: it validates the URL, opens a GET
 * connection, streams the body into cache/updates/app-update.apk and switches to the main thread
 * only when the reported percent changes. Errors during the transfer become a sealed result rather
 * than escaping, and once opened the connection is disconnected on every exit path.
 */
package com.draveno.www.update

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 从官方域名下载 APK（仅允许可信 HTTPS 主机）。
 */
object ApkDownloader {
    private const val APK_FILE_NAME = "app-update.apk"

    /** 仅允许从官方域名下载安装包 */
    private val trustedHosts = setOf("pkgs.vendor.example")

    /**
     * There are three outcomes: Success carries the written file, InvalidUrl means the URL check
     * rejected it before any network call, and Failed covers non-2xx responses, empty bodies and
     * exceptions.
     */
    sealed class DownloadResult {
        data class Success(val apkFile: File) : DownloadResult()
        data object Failed : DownloadResult()
        data object InvalidUrl : DownloadResult()
    }

    suspend fun download(
        context: Context,
        downloadUrl: String,
        onProgress: (percent: Int?) -> Unit
    ): DownloadResult = withContext(Dispatchers.IO) {
        val url = validateDownloadUrl(downloadUrl) ?: return@withContext DownloadResult.InvalidUrl
        val connection = URL(url.toString()).openConnection() as HttpURLConnection
        try {
            connection.apply {
                requestMethod = "GET"
                connectTimeout = 15_000
                readTimeout = 30_000
                setRequestProperty("Accept", "application/vnd.android.package-archive,*/*")
            }
            val code = connection.responseCode
            if (code !in 200..299) return@withContext DownloadResult.Failed
            // Non-positive lengths, such as -1 when the server sends none, become null, which
            // makes progress indeterminate.
            val total = connection.contentLengthLong.takeIf { it > 0 }
            val updatesDir = File(context.cacheDir, "updates").apply { mkdirs() }
            val apkFile = File(updatesDir, APK_FILE_NAME)
            // Because the file name is fixed, each download replaces the previous one.
            if (apkFile.exists()) apkFile.delete()

            var downloaded = 0L
            var lastPercent: Int? = null
            connection.inputStream.use { input ->
                FileOutputStream(apkFile).use { output ->
                    val buffer = ByteArray(8192)
                    var read: Int
                    while (input.read(buffer).also { read = it } != -1) {
                        output.write(buffer, 0, read)
                        downloaded += read
                        // For example, with a total of 20000, one full 8192-byte buffer gives
                        // 819200/20000 = 40.
                        val percent = if (total != null) {
                            ((downloaded * 100) / total).toInt().coerceIn(0, 100)
                        } else {
                            null
                        }
                        // This skips repeated callbacks; with an unknown length percent stays
                        // null, so only the first read reports.
                        if (percent != lastPercent) {
                            lastPercent = percent
                            withContext(Dispatchers.Main) { onProgress(percent) }
                        }
                    }
                }
            }

            // A 2xx response with an empty body still counts as failure.
            if (!apkFile.exists() || apkFile.length() == 0L) {
                return@withContext DownloadResult.Failed
            }
            // This is sent even when the length is unknown, so callers always see completion on
            // success.
            withContext(Dispatchers.Main) { onProgress(100) }
            DownloadResult.Success(apkFile)
        } catch (e: Exception) {
            DownloadResult.Failed
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Returns the parsed Uri only for non-blank https URLs whose host exactly matches an allowlist
     * entry, otherwise null.
     */
    internal fun validateDownloadUrl(downloadUrl: String?): Uri? {
        if (downloadUrl.isNullOrBlank()) return null
        val uri = Uri.parse(downloadUrl)
        if (uri.scheme != "https") return null
        val host = uri.host ?: return null
        if (host !in trustedHosts) return null
        return uri
    }
}
