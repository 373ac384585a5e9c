package com.draveno.www.update

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.draveno.ipn.BuildConfig
import com.draveno.www.App
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import java.net.HttpURLConnection
import java.net.URL

/** Reads the update config from the update URL and compares it with the installed version. */
object UpdateChecker {
    private val json = Json { ignoreUnknownKeys = true }

    suspend fun check(context: Context): UpdateCheckResult = withContext(Dispatchers.IO) {
        try {
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(context.packageName, PackageManager.PackageInfoFlags.of(0))
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getPackageInfo(context.packageName, 0)
            }
            @Suppress("DEPRECATION")
            val currentVersionCode = packageInfo.versionCode
            val currentVersionName = packageInfo.versionName ?: BuildConfig.VERSION_NAME
            val connection = URL(App.get().libtailscaleApp.updateURL()).openConnection() as HttpURLConnection
            val body = try {
                connection.connectTimeout = 10_000
                connection.readTimeout = 10_000
                connection.setRequestProperty("Accept", "application/json")
                if (connection.responseCode !in 200..299) {
                    return@withContext UpdateCheckResult.Failed("unexpected status code: ${connection.responseCode}")
                }
                connection.inputStream.bufferedReader().use { it.readText() }
            } finally {
                connection.disconnect()
            }
            val packages = json.decodeFromString<UpdateConfigDto>(body).packages
                ?: return@withContext UpdateCheckResult.Failed("missing packages")
            val android = packages.android
            when (VersionComparator.hasUpdate(android?.androidVersionCode, currentVersionCode, packages.androidVersion, currentVersionName)) {
                null -> UpdateCheckResult.Failed("invalid version")
                false -> UpdateCheckResult.UpToDate(currentVersionName, currentVersionCode)
                true -> UpdateCheckResult.Available(
                    UpdatePlan(
                        update = AndroidUpdateInfo(
                            latestVersionName = packages.androidVersion,
                            latestVersionCode = android?.androidVersionCode,
                            downloadUrl = android?.androidDownloadPageUrl,
                            releaseNotes = android?.androidReleaseNotes,
                        ),
                        preferredStore = StoreUpdateResolver.resolve(context),
                        fallbackDownloadUrl = android?.androidDownloadPageUrl,
                    ),
                )
            }
        } catch (e: Exception) {
            UpdateCheckResult.Failed(e.message ?: "update check failed")
        }
    }
}
