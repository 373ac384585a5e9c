/*
 * Tests the app's own update flow over the channel. checkNativeAppUpdate compares the served
 * config with the installed version. startNativeAppUpdate answers at once and then reports through
 * appUpdateEvent invocations. installDownloadedNativeAppUpdate hands the cached APK to the
 * installer. Each answer is a map whose status key status() reads. Further cases cover destroying
 * the activity mid-download and serving the APK from a host the app refuses.
 */
package io.draveno.sase

import android.content.Intent
import com.draveno.www.testing.FlutterSide
import com.draveno.www.testing.LocalServers
import com.draveno.www.testing.waitUntil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the local download server speaks TLS through the JDK
class NativeAppUpdateTest {
    /**
     * Any answer that is not a map throws here and fails the test.
     */
    private fun status(answer: Any?) = (answer as Map<*, *>)["status"]

    @Test
    fun checkReportsANewerVersionAnEqualOneAndAnUnreachableServer() {
        val flutter = FlutterSide.launch()
        LocalServers.serveUpdate(602, "1.2.9", LocalServers.trustedApkUrl)
        val available = flutter.call("checkNativeAppUpdate") as Map<*, *>
        assertEquals("available", available["status"])
        assertEquals("1.2.9", available["latestVersion"])
        assertEquals(true, available["hasDownload"])
        assertEquals(null, available["storeName"])

        LocalServers.serveUpdate(601, "1.2.8", LocalServers.trustedApkUrl)
        assertEquals("upToDate", status(flutter.call("checkNativeAppUpdate")))

        // An unreachable config address gives a failed status rather than an exception.
        System.setProperty("draveno.updateURL", LocalServers.unreachableUpdateUrl)
        assertEquals("failed", status(flutter.call("checkNativeAppUpdate")))
    }

    @Test
    fun downloadFromTheAllowedHostReportsProgressAndHandsTheApkToTheInstaller() {
        val flutter = FlutterSide.launch()
        LocalServers.serveUpdate(602, "1.2.9", LocalServers.trustedApkUrl)
        // Nothing has been downloaded yet at this point, so install has no file to offer.
        assertEquals("noDownloadedUpdate", status(flutter.call("installDownloadedNativeAppUpdate")))

        assertEquals("downloadStarted", status(flutter.call("startNativeAppUpdate")))
        fun types() = flutter.events("appUpdateEvent").map { (it as Map<*, *>)["type"] }
        // Installs are not yet permitted for the package, so the flow stops at
        // installPermissionNeeded after the download.
        waitUntil("install attempt") { "installPermissionNeeded" in types() }
        assertTrue(types().indexOf("downloadProgress") < types().indexOf("downloaded"))
        // The APK is cached at updates/app-update.apk under cacheDir, byte for byte as served.
        assertArrayEquals(LocalServers.apk, File(flutter.activity.cacheDir, "updates/app-update.apk").readBytes())

        val app = shadowOf(flutter.activity.application)
        shadowOf(flutter.activity.packageManager).setCanRequestPackageInstalls(true)
        // Drains activities started earlier so that the next one read below is the installer
        // intent.
        while (app.nextStartedActivity != null) Unit
        assertEquals("installStarted", status(flutter.call("installDownloadedNativeAppUpdate")))
        val install = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        // The file is passed through the FileProvider authority, not as a file path.
        assertEquals("content://com.draveno.www.fileprovider/updates/app-update.apk", install.data.toString())
        assertEquals("application/vnd.android.package-archive", install.type)
    }

    @Test
    fun leavingDuringTheDownloadReportsTheFailureAsAnEventAndAnswersOnce() {
        // A controller is built here so the activity can be destroyed while the download runs.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val flutter = FlutterSide(controller.get())
        LocalServers.serveUpdate(602, "1.2.9", LocalServers.trustedApkUrl)
        assertEquals("downloadStarted", status(flutter.call("startNativeAppUpdate")))
        controller.pause().stop().destroy()
        waitUntil("failure event") { flutter.events("appUpdateEvent").any { (it as Map<*, *>)["type"] == "failed" } }
        // The only answer is downloadStarted, and the later failure arrives as an event, not a
        // second reply.
        assertEquals(1, flutter.answers.size)
    }

    @Test
    fun downloadFromAnotherHostIsRefusedBeforeAnyTransfer() {
        val flutter = FlutterSide.launch()
        // Removes any APK left from earlier, so the final check proves nothing was written.
        File(flutter.activity.cacheDir, "updates/app-update.apk").delete()
        // The APK address here is plainApkUrl, not the trusted one, so the download must be
        // refused.
        LocalServers.serveUpdate(602, "1.2.9", LocalServers.plainApkUrl)
        assertEquals("downloadStarted", status(flutter.call("startNativeAppUpdate")))
        waitUntil("failure event") { flutter.events("appUpdateEvent").isNotEmpty() }
        // single() also proves that no progress event came before the failure.
        assertEquals(mapOf("type" to "failed", "message" to "更新下载地址无效"), flutter.events("appUpdateEvent").single())
        assertTrue(!File(flutter.activity.cacheDir, "updates/app-update.apk").exists())
    }
}
