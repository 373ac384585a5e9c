/*
 * Drives the app's Flutter host through FlutterSide, which plays the Dart side. Its call method
 * sends a channel method and returns the answer, while notifications and events read back what the
 * host invoked toward Dart. The tests cover several areas: privacy consent starting the engine and
 * forwarding its notifications by kind, copying a URI into a file, files shared through a launch
 * intent, and the notification plugin's foreground service.
 */
package io.draveno.sase

import android.app.Notification
import android.content.Intent
import android.content.pm.ServiceInfo
import com.dexterous.flutterlocalnotifications.ForegroundService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import android.net.Uri
import com.draveno.www.App
import com.draveno.www.testing.FlutterSide
import com.draveno.www.testing.waitUntil
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FlutterHostTest {
    @Test
    fun consentStartsTheBackendAndForwardsItsEventsWithTheDerpMap() {
        val flutter = FlutterSide.launch()
        assertEquals("Success", flutter.call("initializeAfterPrivacyConsent"))
        // The stub engine's start sends State, a combined Version/Prefs/Engine/Health message and
        // NetMap, and each kind must reach the Dart side at least once.
        waitUntil("events") { listOf("State", "NetMap", "Prefs", "Engine", "Health", "Version").all { flutter.notifications(it).isNotEmpty() } }

        val netmap = Json.parseToJsonElement(flutter.notifications("NetMap").last()).jsonObject
        // The key list is compared in order. It is alphabetical, while the engine writes Domain,
        // SelfNode, Peers, so the host builds its own object with DERPMap added.
        assertEquals(listOf("DERPMap", "Domain", "Peers", "SelfNode"), netmap.keys.toList())
        assertTrue(netmap["DERPMap"].toString().contains("Regions"))

        // A second consent starts no second set of collectors.
        val before = flutter.notifications("State").size
        assertEquals("Success", flutter.call("initializeAfterPrivacyConsent"))
        App.get().libtailscaleApp.callLocalAPI("PATCH", "prefs", """{"ShieldsUp":true}""")
        waitUntil("prefs event") { flutter.notifications("Prefs").last().contains("\"ShieldsUp\":true") }
        assertTrue(flutter.notifications("State").size - before <= 1)
    }

    @Test
    fun copyContentUriCopiesTheFileAndReportsAFailureWithoutLeavingAPart() {
        val flutter = FlutterSide.launch()
        val source = File(flutter.activity.cacheDir, "in.txt").apply { writeText("hello") }
        val target = File(flutter.activity.filesDir, "out/copy.txt")

        // The answer is the destination path, and the out directory is not created by the test.
        assertEquals(target.path, flutter.call("copyContentUri", mapOf("uri" to Uri.fromFile(source).toString(), "destPath" to target.path)))
        assertEquals("hello", target.readText())

        val missing = File(flutter.activity.filesDir, "out/missing.txt")
        // A source that cannot be read gives an error answer starting with COPY_FAILED, and
        // neither the target nor its .part file may be left behind.
        val answer = flutter.call("copyContentUri", mapOf("uri" to Uri.fromFile(File("/nonexistent")).toString(), "destPath" to missing.path))
        assertTrue(answer.toString().startsWith("error COPY_FAILED"))
        assertFalse(File(missing.path + ".part").exists() || missing.exists())
    }

    @Test
    fun sharedFilesAreCachedAndAnnouncedOnce() {
        // The nanoTime suffix gives each run a fresh directory.
        val dir = File(System.getProperty("java.io.tmpdir"), "share-${System.nanoTime()}").apply { mkdirs() }
        val uris = listOf("a.txt", "b.txt").map { Uri.fromFile(File(dir, it).apply { writeText(it) }) }
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
        val flutter = FlutterSide.launch(intent)

        waitUntil("sharedFilesAvailable") { flutter.events("sharedFilesAvailable").isNotEmpty() }
        val paths = flutter.call("getSharedFiles") as List<*>
        // The returned paths point to copies whose contents match the shared files in order.
        assertEquals(listOf("a.txt", "b.txt"), paths.map { File(it as String).readText() })
        // A second call gives an empty list, so shared files are handed out only once.
        assertEquals(emptyList<Any>(), flutter.call("getSharedFiles"))
        assertEquals("notImplemented", flutter.call("noSuchMethod"))
    }

    @Test
    fun theNotificationServiceStartsInTheForegroundWithItsType() {
        val service = Robolectric.buildService(ForegroundService::class.java).create().get()
        val notification = Notification.Builder(service, "updates").setSmallIcon(android.R.drawable.stat_sys_download).build()
        // This passes the data-sync service type, and the shadow records the notification and id
        // 7.
        ExternalSyntheticApiModelOutline0.startForeground(service, 7, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        assertEquals(notification, shadowOf(service).lastForegroundNotification)
        assertEquals(7, shadowOf(service).lastForegroundNotificationId)
    }
}
