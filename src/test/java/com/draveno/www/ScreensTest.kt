package com.draveno.www

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.webkit.WebView
import com.draveno.www.testing.LocalServers
import com.draveno.www.testing.Screen
import com.draveno.www.testing.find
import com.draveno.www.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private fun open(screen: String): MainActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("screen", screen)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    private fun assertShows(activity: MainActivity?, vararg texts: String) {
        val shown = Screen.texts(activity)
        texts.forEach { text -> assertTrue("'$text' not in $shown", shown.any { it.contains(text) }) }
    }

    @Test
    fun eachScreenOpensWithItsTexts() {
        assertShows(open("about"), "About", "Draveno", "Check for updates", "Version 1.2.8", "Acknowledgements", "Terms of service")
        assertShows(open("managedby"), "Managed by", "managed by your organization")
        assertShows(open("mullvad"), "Choose a Mullvad exit node", "Mullvad servers. Learn more")

        for ((route, title) in listOf("privacy" to "Privacy policy", "terms" to "Terms of service")) {
            val activity = open(route)
            assertShows(activity, title)
            val url = shadowOf(activity.window.decorView.find<WebView>()!!).lastLoadedUrl
            assertEquals("file:///android_asset/legal/$route.html", url)
            assertTrue(activity.assets.open("legal/$route.html").reader().readText().contains(title))
        }
    }

    @Test
    fun notificationsShowThePermissionAndOpenTheAppSettings() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        app.denyPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        val denied = open("notifications")
        assertShows(denied, "Notifications", "Notifications are blocked")
        Screen.click(denied, "Open settings")
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(denied).nextStartedActivity.action)

        app.grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        assertShows(open("notifications"), "Notifications are allowed")
    }

    @Test
    fun bugReportShowsTheEngineIdAndCopiesIt() {
        val activity = open("bugreport")
        waitUntil("bug report id") { Screen.texts(activity).any { it.startsWith("BUG-") } }
        assertShows(activity, "Report a bug", "To report a bug, contact support and include the ID below.", "Bug report ID", "Share this ID with support")
        val id = Screen.texts(activity).first { it.startsWith("BUG-") }
        Screen.click(activity, id)
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(id, clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    @org.robolectric.annotation.ConscryptMode(org.robolectric.annotation.ConscryptMode.Mode.OFF)
    fun aboutCheckShowsANewerVersionTheLatestOneAndAFailure() {
        val activity = open("about")
        LocalServers.serveUpdate(602, "1.2.9", LocalServers.trustedApkUrl)
        Screen.click(activity, "Check for updates")
        waitUntil("update dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertShows(null, "Update available", "Latest version: 1.2.9", "What's new: Fixes", "Download and install")
        assertTrue("Current version: 1.2.8" in Screen.texts(null))

        Screen.click(null, "Download and install")
        waitUntil("download") { Screen.texts(null).any { it == "Install update" } }
        Screen.click(null, "Later")

        LocalServers.serveUpdate(601, "1.2.8", LocalServers.trustedApkUrl)
        Screen.click(activity, "Check for updates")
        waitUntil("up to date toast") { ShadowToast.getTextOfLatestToast() == "You have the latest version" }

        System.setProperty("draveno.updateURL", LocalServers.unreachableUpdateUrl)
        Screen.click(activity, "Check for updates")
        waitUntil("failure toast") { ShadowToast.getTextOfLatestToast() == "Could not check for updates" }
    }
}
