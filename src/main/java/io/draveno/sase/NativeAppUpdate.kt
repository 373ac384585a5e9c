/*
 * Checks for, downloads and installs Android app updates on behalf of Flutter, answering each
 * MethodChannel call with a status map and sending later progress through "appUpdateEvent"
 * callbacks. checkFlutterAndroidUpdate fetches the update JSON on the IO dispatcher and compares
 * it with the installed version, giving Available, UpToDate or Failed. checkNativeAppUpdate only
 * reports that outcome. startNativeAppUpdate acts on it: it opens a store, or it downloads the APK
 * and then installs it. Two MainActivity fields are shared state: nativeUpdateDownloadInProgress
 * blocks overlapping downloads, and nativeDownloadedUpdateApk keeps the downloaded file so that
 * installDownloadedNativeAppUpdate can retry the install later.
 */
package io.draveno.sase

import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.draveno.ipn.BuildConfig
import com.draveno.www.App
import com.draveno.www.update.ApkDownloader
import com.draveno.www.update.ApkInstaller
import com.draveno.www.update.StoreTarget
import com.draveno.www.update.StoreUpdateResolver
import com.draveno.www.update.UpdateConfigDto
import io.flutter.plugin.common.MethodChannel
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * ignoreUnknownKeys lets the server add fields to the config without breaking the decode of
 * UpdateConfigDto.
 */
private val flutterUpdateJson = Json { ignoreUnknownKeys = true }

/**
 * Every branch and the catch call success and never error, so Flutter tells the outcomes apart
 * only by the "status" key.
 */
internal fun MainActivity.checkNativeAppUpdate(result: MethodChannel.Result) {
  lifecycleScope.launch {
    try {
      when (val check = checkFlutterAndroidUpdate()) {
        is FlutterAndroidUpdateCheck.Available -> {
          val plan = check.plan
          // latestVersion and releaseNotes fall back to empty strings, while latestVersionCode and
          // storeName may be null; hasDownload is true only for a non-blank downloadUrl.
          result.success(
            mapOf(
              "status" to "available",
              "currentVersion" to plan.currentVersionName,
              "latestVersion" to (plan.latestVersionName ?: ""),
              "latestVersionCode" to plan.latestVersionCode,
              "releaseNotes" to (plan.releaseNotes ?: ""),
              "storeName" to plan.preferredStoreName,
              "hasDownload" to !plan.downloadUrl.isNullOrBlank(),
            ),
          )
        }
        is FlutterAndroidUpdateCheck.UpToDate -> {
          result.success(mapOf("status" to "upToDate", "currentVersion" to check.currentVersionName))
        }
        is FlutterAndroidUpdateCheck.Failed -> {
          result.success(mapOf("status" to "failed", "message" to check.message))
        }
      }
    } catch (t: Exception) {
      Log.e("acme: Update", "Native update check failed", t)
      result.success(mapOf("status" to "failed", "message" to (t.message ?: "update check failed")))
    }
  }
}

/**
 * Answers the Result once, right away; the outcomes of the download and install arrive only as
 * appUpdateEvent events.
 */
internal fun MainActivity.startNativeAppUpdate(result: MethodChannel.Result) {
  // Returns "busy" while an earlier launch of this function has not yet reached its finally block.
  if (nativeUpdateDownloadInProgress) {
    result.success(mapOf("status" to "busy"))
    return
  }
  lifecycleScope.launch {
    var downloadStarted = false
    try {
      when (val check = checkFlutterAndroidUpdate()) {
        is FlutterAndroidUpdateCheck.Available -> {
          val plan = check.plan
          // A store launch takes priority, and if launchStore returns false the code falls through
          // to the direct download.
          if (plan.preferredStore != null && StoreUpdateResolver.launchStore(this@startNativeAppUpdate, plan.preferredStore)) {
            result.success(mapOf("status" to "storeOpened"))
            return@launch
          }
          val downloadUrl = plan.downloadUrl
          if (downloadUrl.isNullOrBlank()) {
            result.success(mapOf("status" to "unavailable"))
            return@launch
          }

          // Flutter gets "downloadStarted" before the download runs, so it must listen for events
          // to learn the download's result.
          nativeUpdateDownloadInProgress = true
          downloadStarted = true
          result.success(mapOf("status" to "downloadStarted"))
          when (val downloadResult = ApkDownloader.download(applicationContext, downloadUrl) { progress ->
            emitNativeUpdateEvent(mapOf("type" to "downloadProgress", "progress" to progress))
          }) {
            is ApkDownloader.DownloadResult.Success -> {
              // The file is kept so that installDownloadedNativeAppUpdate can install it again
              // later, for example after the user grants install permission.
              nativeDownloadedUpdateApk = downloadResult.apkFile
              emitNativeUpdateEvent(mapOf("type" to "downloaded"))
              // The returned InstallResult is ignored here because installNativeDownloadedApk
              // already emits the matching event.
              installNativeDownloadedApk()
            }
            ApkDownloader.DownloadResult.InvalidUrl -> {
              emitNativeUpdateEvent(mapOf("type" to "failed", "message" to "更新下载地址无效"))
            }
            ApkDownloader.DownloadResult.Failed -> {
              emitNativeUpdateEvent(mapOf("type" to "failed", "message" to "更新包下载失败"))
            }
          }
        }
        is FlutterAndroidUpdateCheck.UpToDate -> result.success(mapOf("status" to "upToDate"))
        is FlutterAndroidUpdateCheck.Failed -> result.success(mapOf("status" to "failed", "message" to check.message))
      }
    } catch (e: Exception) {
      Log.e("acme: Update", "Native update start failed", e)
      emitNativeUpdateEvent(mapOf("type" to "failed", "message" to (e.message ?: "更新失败")))
      // Once downloadStarted was answered, the failure reaches Flutter only as the event above.
      if (!downloadStarted) result.success(mapOf("status" to "failed", "message" to (e.message ?: "更新失败")))
    } finally {
      // Runs on every exit path, including the store and "unavailable" early returns, so the busy
      // guard never stays set.
      nativeUpdateDownloadInProgress = false
    }
  }
}

/**
 * Needs an earlier successful download: a missing, non-file or empty APK yields
 * "noDownloadedUpdate" without calling the installer.
 */
internal fun MainActivity.installDownloadedNativeAppUpdate(result: MethodChannel.Result) {
  val file = nativeDownloadedUpdateApk
  if (file == null || !file.isFile || file.length() <= 0) {
    result.success(mapOf("status" to "noDownloadedUpdate"))
    return
  }
  // This path produces both a status in the Result and an event from installNativeDownloadedApk.
  when (installNativeDownloadedApk()) {
    ApkInstaller.InstallResult.Started -> result.success(mapOf("status" to "installStarted"))
    ApkInstaller.InstallResult.NeedsInstallPermission -> result.success(mapOf("status" to "installPermissionNeeded"))
    ApkInstaller.InstallResult.Failed -> result.success(mapOf("status" to "failed"))
  }
}

/**
 * Turns each installer outcome into an event and returns the same outcome, so callers that hold a
 * Result can also answer it.
 */
private fun MainActivity.installNativeDownloadedApk(): ApkInstaller.InstallResult {
  val file = nativeDownloadedUpdateApk ?: return ApkInstaller.InstallResult.Failed
  return when (val installResult = ApkInstaller.install(applicationContext, file)) {
    ApkInstaller.InstallResult.Started -> {
      emitNativeUpdateEvent(mapOf("type" to "installStarted"))
      installResult
    }
    ApkInstaller.InstallResult.NeedsInstallPermission -> {
      emitNativeUpdateEvent(mapOf("type" to "installPermissionNeeded"))
      installResult
    }
    ApkInstaller.InstallResult.Failed -> {
      emitNativeUpdateEvent(mapOf("type" to "failed", "message" to "无法启动系统安装器"))
      installResult
    }
  }
}

/**
 * Posts to the UI thread because the channel is invoked there, while download callbacks may come
 * from other threads; if methodChannel is null, the event is dropped.
 */
private fun MainActivity.emitNativeUpdateEvent(event: Map<String, Any?>) {
  runOnUiThread {
    methodChannel?.invokeMethod("appUpdateEvent", event)
  }
}

/**
 * Runs on the IO dispatcher, and any exception, whether from the network, the package lookup or
 * the JSON decode, becomes Failed with its message.
 */
private suspend fun MainActivity.checkFlutterAndroidUpdate(): FlutterAndroidUpdateCheck = withContext(Dispatchers.IO) {
  try {
    @Suppress("DEPRECATION")
    val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0))
    } else {
      packageManager.getPackageInfo(packageName, 0)
    }
    @Suppress("DEPRECATION")
    val currentVersionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      packageInfo.longVersionCode
    } else {
      packageInfo.versionCode.toLong()
    }
    // versionName can be null, and then the build-time name is used instead.
    val currentVersionName = packageInfo.versionName ?: BuildConfig.VERSION_NAME
    val updateUrl = App.get().libtailscaleApp.updateURL()
    val connection = URL(updateUrl).openConnection() as HttpURLConnection
    try {
      connection.requestMethod = "GET"
      connection.connectTimeout = 10000
      connection.readTimeout = 10000
      connection.setRequestProperty("Accept", "application/json")
      // Any status outside 2xx, such as 304 or 404, is reported as Failed before the body is read.
      if (connection.responseCode !in 200..299) {
        return@withContext FlutterAndroidUpdateCheck.Failed("unexpected status code: ${connection.responseCode}")
      }
      val responseBody = connection.inputStream.bufferedReader().use { it.readText() }
      val dto = flutterUpdateJson.decodeFromString<UpdateConfigDto>(responseBody)
      val packages = dto.packages ?: return@withContext FlutterAndroidUpdateCheck.Failed("missing packages")
      val android = packages.android
      // The numeric code wins when the server sends one: server 120 against installed 118 means an
      // update. Otherwise the names are compared, and an unparsable name gives Failed("invalid
      // version").
      val hasUpdate = if (android?.androidVersionCode != null) {
        android.androidVersionCode > currentVersionCode
      } else {
        compareVersionNames(packages.androidVersion, currentVersionName) ?: return@withContext FlutterAndroidUpdateCheck.Failed("invalid version")
      }
      if (!hasUpdate) return@withContext FlutterAndroidUpdateCheck.UpToDate(currentVersionName)
      // A store target is only resolved when the update server is the official one.
      val isOfficialChannel = URL(updateUrl).host.equals("auth.acme.example", ignoreCase = true)
      FlutterAndroidUpdateCheck.Available(
        FlutterAndroidUpdatePlan(
          currentVersionName = currentVersionName,
          latestVersionName = packages.androidVersion,
          latestVersionCode = android?.androidVersionCode,
          releaseNotes = android?.androidReleaseNotes,
          downloadUrl = android?.androidDownloadPageUrl,
          preferredStore = if (isOfficialChannel) StoreUpdateResolver.resolve(applicationContext) else null,
        ),
      )
    } finally {
      // Runs after the early returns inside the try as well, so the connection is always released.
      connection.disconnect()
    }
  } catch (t: Exception) {
    Log.e("acme: Update", "Flutter Android update check failed", t)
    FlutterAndroidUpdateCheck.Failed(t.message ?: "update check failed")
  }
}

/**
 * Drops everything from the first hyphen, then needs every dot part to be an integer, since the
 * return inside the inline map leaves the whole function. For example, "1.4.2-beta" becomes [1, 4,
 * 2] and "1.4.x" becomes null.
 */
private fun parseVersionParts(version: String?): List<Int>? {
  if (version == null) return null
  return version.substringBefore('-').split('.').map { it.toIntOrNull() ?: return null }
}

/**
 * Compares part by part and pads the shorter list with zeros. For example, "1.5" against "1.4.9"
 * is true at index 1 (5 > 4), and "1.4" against "1.4.0" is false because the lists are equal.
 * Returns null if either side fails to parse.
 */
private fun compareVersionNames(server: String?, current: String): Boolean? {
  val serverParts = parseVersionParts(server) ?: return null
  val currentParts = parseVersionParts(current) ?: return null
  for (index in 0 until maxOf(serverParts.size, currentParts.size)) {
    val serverPart = serverParts.getOrElse(index) { 0 }
    val currentPart = currentParts.getOrElse(index) { 0 }
    if (serverPart != currentPart) return serverPart > currentPart
  }
  return false
}

/**
 * The three outcomes that callers map to Flutter status strings.
 */
private sealed class FlutterAndroidUpdateCheck {
  data class Available(val plan: FlutterAndroidUpdatePlan) : FlutterAndroidUpdateCheck()
  data class UpToDate(val currentVersionName: String) : FlutterAndroidUpdateCheck()
  data class Failed(val message: String) : FlutterAndroidUpdateCheck()
}

/**
 * preferredStore is null when the update server is not the official host or when the resolver
 * found no store.
 */
private data class FlutterAndroidUpdatePlan(
  val currentVersionName: String,
  val latestVersionName: String?,
  val latestVersionCode: Int?,
  val releaseNotes: String?,
  val downloadUrl: String?,
  val preferredStore: StoreTarget?,
) {
  /**
   * Null whenever no store target was resolved.
   */
  val preferredStoreName: String? get() = preferredStore?.displayName
}
