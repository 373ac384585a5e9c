/*
 * The start command (mvn -q test -Dtest=Start): Robolectric hosts the app, launches
 * io.draveno.sase.MainActivity and, as the Flutter side, sends it its channel calls, printing
 * each answer and each event that comes back. The update server runs on this machine.
 */
package io.draveno.sase

import android.content.Intent
import android.net.Uri
import com.draveno.www.testing.FlutterSide
import com.draveno.www.testing.LocalServers
import com.draveno.www.testing.waitUntil
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class Start {
    /**
     * Prints the method and its arguments (blank when there are none), then the answer it gets
     * back.
     */
    private fun FlutterSide.send(method: String, arguments: Any? = null) =
        println(">>> $method ${arguments ?: ""}\n<<< ${call(method, arguments)}")

    @Test
    fun start() {
        // Served before launch so the update check and download below find 1.2.9.
        LocalServers.serveUpdate(602, "1.2.9", LocalServers.trustedApkUrl)
        val dir = File(System.getProperty("java.io.tmpdir"), "start-share").apply { mkdirs() }
        val shared = listOf("photo.jpg", "notes.txt").map { Uri.fromFile(File(dir, it).apply { writeText("shared $it") }) }
        // Launching with shared files makes the host announce sharedFilesAvailable.
        val flutter = FlutterSide.launch(
            Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(shared)),
        )
        println("launched ${flutter.activity.javaClass.name}")

        flutter.send("initializeAfterPrivacyConsent")
        // getSharedFiles is sent only after the engine's NetMap and the shared files event have
        // both arrived.
        waitUntil("events") { flutter.notifications("NetMap").isNotEmpty() && flutter.events("sharedFilesAvailable").isNotEmpty() }
        flutter.send("getSharedFiles")

        val source = File(flutter.activity.cacheDir, "picked.txt").apply { writeText("picked file") }
        val target = File(flutter.activity.filesDir, "imports/picked.txt")
        flutter.send("copyContentUri", mapOf("uri" to Uri.fromFile(source).toString(), "destPath" to target.path))
        println("copy at ${target.path}: ${target.readText()}")

        flutter.send("checkNativeAppUpdate")
        flutter.send("startNativeAppUpdate")
        // installPermissionNeeded marks the end of the download, with installing blocked until the
        // permission below is granted.
        waitUntil("download") { flutter.events("appUpdateEvent").any { (it as Map<*, *>)["type"] == "installPermissionNeeded" } }
        shadowOf(flutter.activity.packageManager).setCanRequestPackageInstalls(true)
        flutter.send("installDownloadedNativeAppUpdate")
        println("installer intent: ${shadowOf(flutter.activity.application).nextStartedActivity}")

        // Prints everything the app invoked toward the Dart side, in the order it was recorded.
        flutter.invoked.forEach { (method, arguments) -> println("event $method: $arguments") }
    }
}
