package io.draveno.sase

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.util.Log
import androidx.core.content.IntentCompat
import androidx.lifecycle.lifecycleScope
import com.draveno.www.App
import com.draveno.www.ui.model.Ipn
import com.draveno.www.ui.model.Netmap
import com.draveno.www.ui.notifier.Notifier
import com.draveno.www.update.UpdateHealthMonitor
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

// IO scope for content copy work; a failing child does not cancel the others.
private val contentCopyScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

/**
 * The Flutter host activity. Flutter reaches it through [methodChannel]; after the privacy
 * consent it starts the backend and forwards the Notifier's streams to Flutter.
 */
class MainActivity : FlutterActivity() {
    var methodChannel: MethodChannel? = null
        private set
    val pendingSharedFilePaths = ArrayList<String>()
    var diagnosticsEnabled = com.draveno.www.BuildConfig.DEBUG
    var nativeUpdateDownloadInProgress = false
    var nativeDownloadedUpdateApk: File? = null
    private var collectorsStarted = false
    private var ipnState = Ipn.State.NoState

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleShareIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleShareIntent(intent)
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        methodChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL).also {
            it.setMethodCallHandler { call, result ->
                when (call.method) {
                    "initializeAfterPrivacyConsent" -> lifecycleScope.launch { initializeAfterPrivacyConsent(result) }
                    "copyContentUri" -> contentCopyScope.launch {
                        copyContentUri(call.argument<String>("uri")!!, call.argument<String>("destPath")!!, result)
                    }
                    "getSharedFiles" -> result.success(synchronized(pendingSharedFilePaths) {
                        ArrayList(pendingSharedFilePaths).also { pendingSharedFilePaths.clear() }
                    })
                    "checkNativeAppUpdate" -> checkNativeAppUpdate(result)
                    "startNativeAppUpdate" -> startNativeAppUpdate(result)
                    "installDownloadedNativeAppUpdate" -> installDownloadedNativeAppUpdate(result)
                    else -> result.notImplemented()
                }
            }
        }
    }

    private fun handleShareIntent(intent: Intent?) {
        val uris = when (intent?.action) {
            Intent.ACTION_SEND -> listOfNotNull(IntentCompat.getParcelableExtra(intent, Intent.EXTRA_STREAM, Uri::class.java))
            Intent.ACTION_SEND_MULTIPLE ->
                IntentCompat.getParcelableArrayListExtra(intent, Intent.EXTRA_STREAM, Uri::class.java).orEmpty()
            else -> return
        }
        if (uris.isNotEmpty()) lifecycleScope.launch(Dispatchers.IO) { consumeSharedUris(uris) }
    }

    /** Creates the App off the main thread, then starts the collectors and the update monitor once. */
    suspend fun initializePrivacyApprovedApp() {
        withContext(Dispatchers.IO) { initializeOnBackground() }
        if (collectorsStarted) return
        collectorsStarted = true
        val activity = this
        lifecycleScope.launch { Notifier.state.collect(IpnStateCollector(activity)) }
        lifecycleScope.launch { Notifier.netmap.collect(NetMapCollector(activity)) }
        lifecycleScope.launch { Notifier.prefs.collect(PrefsCollector(activity)) }
        lifecycleScope.launch { Notifier.engineStatus.collect(EngineStatusCollector(activity)) }
        lifecycleScope.launch { Notifier.health.collect(HealthCollector(activity)) }
        lifecycleScope.launch { Notifier.browseToURL.collect(BrowseUrlCollector(activity)) }
        lifecycleScope.launch { Notifier.errMessage.collect(ErrMessageCollector(activity)) }
        lifecycleScope.launch { Notifier.version.collect(VersionCollector(activity)) }
        lifecycleScope.launch { Notifier.filesWaiting.collect(FilesWaitingCollector(activity)) }
        lifecycleScope.launch { Notifier.incomingFiles.collect(IncomingFilesCollector(activity)) }
        lifecycleScope.launch { Notifier.outgoingFiles.collect(OutgoingFilesCollector(activity)) }
        UpdateHealthMonitor.start(this, lifecycleScope)
    }

    /** Copies one shared URI into the cache's shared folder; null when the URI has no content. */
    fun copySharedUriToCache(uri: Uri): String? {
        val name = contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: uri.lastPathSegment ?: "shared"
        val dir = File(cacheDir, "shared").apply { mkdirs() }
        val target = File(dir, "${System.currentTimeMillis()}-${File(name).name}")
        val input = contentResolver.openInputStream(uri) ?: return null
        input.use { stream -> FileOutputStream(target).use { stream.copyTo(it) } }
        return target.absolutePath
    }

    /** Calls the engine's local API and gives the body, or throws when the call fails. */
    suspend fun callLocalApi(method: String, path: String): String = withContext(Dispatchers.IO) {
        val response = App.get().libtailscaleApp.callLocalAPI(method, path, null)
        if (response.statusCode !in 200..299) throw IOException("$method $path: ${response.statusCode} ${response.body}")
        response.body
    }

    fun onIpnStateChanged(state: Ipn.State) {
        ipnState = state
    }

    fun diagnostic(message: String) {
        if (diagnosticsEnabled) Log.d(TAG, message)
    }

    /** Sends one backend event to Flutter as the "notification" call: its name and JSON text. */
    fun emitNotification(name: String, element: JsonElement) {
        val payload = mapOf("name" to name, "data" to element.toString())
        runOnUiThread { methodChannel?.invokeMethod("notification", payload) }
    }

    /** The netmap as JSON with the supplemental data (the DERP map) added, keys in order. */
    suspend fun netmapWithSupplementalData(netmap: Netmap.NetworkMap): JsonElement {
        val supplemental = HashMap<String, JsonElement>()
        try {
            addDerpMap(supplemental)
        } catch (e: Exception) {
            Log.e(TAG, "derpmap unavailable: ${e.message}")
        }
        val entries = Json.encodeToJsonElement(netmap).jsonObject + supplemental
        return JsonObject(entries.entries.sortedWith(EntryKeyComparator()).associate { it.key to it.value })
    }

    fun logNetworkSnapshot(reason: String) = diagnostic("network snapshot ($reason): state=${ipnState.name}")

    fun logNetmapSummary(netmap: Netmap.NetworkMap) =
        diagnostic("netmap: domain=${netmap.Domain}, peers=${netmap.Peers?.size ?: 0}")

    fun logEngineStatus(status: Ipn.EngineStatus) =
        diagnostic("engine: live=${status.NumLive}, rx=${status.RBytes}, tx=${status.WBytes}")

    companion object {
        const val CHANNEL = "io.draveno.sase/native"
        private const val TAG = "MainActivity"
    }
}
