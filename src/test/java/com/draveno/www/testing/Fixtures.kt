/*
 * Test fixtures: a pump for the main looper, the Flutter side of the method channel, the local
 * update and login servers, and a reader of what a Compose screen shows.
 */
package com.draveno.www.testing

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import io.draveno.sase.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import java.time.Duration
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

/** Runs the main looper for a few frames. */
fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

/** Runs the main looper, letting time pass, until [done] holds. */
fun waitUntil(what: String, timeoutMs: Long = 15_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(5)
    }
}

/** The Dart side of the channel: sends calls to the Flutter host activity and records what it invokes. */
class FlutterSide(val activity: MainActivity) {
    private val messenger = activity.flutterEngine!!.dartExecutor
    val invoked get() = messenger.invoked.map { it.second to it.third }
    /** Every success answer, in order: Flutter allows one per call. */
    val answers = java.util.concurrent.CopyOnWriteArrayList<Any?>()

    fun call(method: String, arguments: Any? = null): Any? {
        var answer: Any? = null
        var answered = false
        messenger.send(MainActivity.CHANNEL, MethodCall(method, arguments), object : MethodChannel.Result {
            override fun success(result: Any?) { answer = result; answered = true; answers.add(result) }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                answer = "error $errorCode: $errorMessage"; answered = true
            }
            override fun notImplemented() { answer = "notImplemented"; answered = true }
        })
        waitUntil(method) { answered }
        return answer
    }

    /** The JSON text of each "notification" event with this name, in order. */
    fun notifications(name: String): List<String> = invoked.filter { it.first == "notification" }
        .map { it.second as Map<*, *> }.filter { it["name"] == name }.map { it["data"] as String }

    fun events(method: String): List<Any?> = invoked.filter { it.first == method }.map { it.second }

    companion object {
        fun launch(intent: Intent? = null) =
            FlutterSide(Robolectric.buildActivity(MainActivity::class.java, intent).setup().get())
    }
}

/** The update and login servers, on this machine. The download host of the allowlist resolves here (src/test/resources/hosts). */
object LocalServers {
    @Volatile var updateConfig = ""
    @Volatile var loginReply = ""
    val apk = ByteArray(40_000) { it.toByte() }

    private val http: HttpServer by lazy {
        HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/update.json") { respond(it, updateConfig.toByteArray()) }
            createContext("/app.apk") { respond(it, apk) }
            createContext("/Account/ExternalLogin") { respond(it, loginReply.toByteArray()) }
            start()
        }
    }

    private val https: HttpsServer by lazy {
        val tls = selfSignedContext()
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.socketFactory)
        HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            httpsConfigurator = HttpsConfigurator(tls)
            createContext("/app.apk") { respond(it, apk) }
            start()
        }
    }

    val updateUrl get() = "http://127.0.0.1:${http.address.port}/update.json"
    val trustedApkUrl get() = "https://pkgs.vendor.example:${https.address.port}/app.apk"
    val plainApkUrl get() = "http://127.0.0.1:${http.address.port}/app.apk"
    const val unreachableUpdateUrl = "http://127.0.0.1:9/update.json"

    /** Serves an update config and points the app's update URL at it. */
    fun serveUpdate(versionCode: Int, versionName: String, downloadUrl: String) {
        updateConfig = """{"packages":{"AndroidVersion":"$versionName","Android":{"AndroidVersionCode":$versionCode,""" +
            """"AndroidDownloadPageUrl":"$downloadUrl","AndroidReleaseNotes":"Fixes"}}}"""
        System.setProperty("draveno.updateURL", updateUrl)
    }

    /** Serves the WeChat login reply and points the app's login URL at it. */
    fun serveLogin(reply: String) {
        loginReply = reply
        System.setProperty("draveno.wechatLoginURL", "http://127.0.0.1:${http.address.port}/Account/ExternalLogin?provider=Weixin")
    }

    private fun respond(exchange: HttpExchange, body: ByteArray) {
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun selfSignedContext(): SSLContext {
        val store = File.createTempFile("tls", ".p12").apply { delete(); deleteOnExit() }
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        val process = ProcessBuilder(
            keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048",
            "-dname", "CN=pkgs.vendor.example", "-ext", "SAN=dns:pkgs.vendor.example", "-validity", "2",
            "-storetype", "PKCS12", "-keystore", store.path, "-storepass", "changeit",
        ).inheritIO().start()
        check(process.waitFor() == 0) { "keytool failed" }
        val keys = KeyStore.getInstance("PKCS12").apply { store.inputStream().use { load(it, "changeit".toCharArray()) } }
        val keyManagers = KeyManagerFactory.getInstance("SunX509").apply { init(keys, "changeit".toCharArray()) }.keyManagers
        val trustManagers = TrustManagerFactory.getInstance("PKIX").apply { init(keys) }.trustManagers
        return SSLContext.getInstance("TLS", "SunJSSE").apply { init(keyManagers, trustManagers, null) }
    }
}

/** The first view of type [T] in this view's tree. */
inline fun <reified T> View.find(): T? = find { it is T } as T?

fun View.find(matches: (View) -> Boolean): View? = takeIf(matches)
    ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).find(matches) } }

/** What a Compose screen (or its latest dialog) shows: its texts and content descriptions, and a click on one of them. */
object Screen {
    private fun root(view: View): SemanticsNode {
        settle()
        return view.find<RootForTest>()!!.semanticsOwner.unmergedRootSemanticsNode
    }

    private fun window(activity: Activity?) = (activity?.window ?: ShadowDialog.getLatestDialog().window)!!.decorView

    private fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }

    private fun SemanticsNode.words(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    /** The texts of the activity's screen, or of the latest dialog when [activity] is null. */
    fun texts(activity: Activity?): List<String> = root(window(activity)).all().flatMap { it.words() }

    fun click(activity: Activity?, text: String) {
        var node: SemanticsNode? = root(window(activity)).all().first { n -> n.words().any { it.contains(text) } }
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }
}
