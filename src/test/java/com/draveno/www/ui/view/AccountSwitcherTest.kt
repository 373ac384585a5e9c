package com.draveno.www.ui.view

import android.app.Activity
import androidx.compose.runtime.mutableStateOf
import com.draveno.www.App
import com.draveno.www.MainActivity
import com.draveno.www.testing.LocalServers
import com.draveno.www.testing.waitUntil
import com.draveno.www.ui.model.IpnLocal
import com.draveno.www.ui.notifier.Notifier
import com.draveno.www.ui.util.set
import com.draveno.www.ui.viewModel.UserSwitcherViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountSwitcherTest {
    private val model = UserSwitcherViewModel()
    private val engine get() = App.get().libtailscaleApp

    private fun host(): Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun waitForSignIn(activity: Activity, provider: String): String {
        waitUntil("$provider sign-in") { shadowOf(activity).peekNextStartedActivity() != null }
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertEquals(provider, started.getStringExtra("external_login_provider"))
        return started.getStringExtra("external_login_code")!!
    }

    @Test
    fun addProfileStartsAnInteractiveLogin() {
        val before = Notifier.browseToURL.value
        AddProfileAction(model).invoke()
        waitUntil("login URL") { Notifier.browseToURL.value != before }
        assertTrue(Notifier.browseToURL.value!!.contains("/login/"))
        assertNull(model.errorDialog.value)
    }

    @Test
    fun switchProfileGoesHomeAndAFailedSwitchShowsTheError() {
        val next = mutableStateOf<String?>(null)
        var home = false
        SwitchProfileAction(next, IpnLocal.LoginProfile("p1"), model, UserSwitcherNav { home = true }).invoke()
        assertEquals("p1", next.value)
        waitUntil("home") { home }
        assertTrue(engine.callLocalAPI("GET", "profiles/current", null).body.contains("\"ID\":\"p1\""))
        waitUntil("VPN started again") { engine.callLocalAPI("GET", "prefs", null).body.contains("\"WantRunning\":true") }

        SwitchProfileAction(next, IpnLocal.LoginProfile("gone"), model, UserSwitcherNav { home = false }).invoke()
        waitUntil("error dialog") { model.errorDialog.value == ErrorDialogType.LOGOUT_FAILED }
        assertNull(next.value)
    }

    @Test
    fun wechatLoginHandsTheServersCodeToTheSignInOrShowsItsError() {
        val activity = host()
        LocalServers.serveLogin("""{"code":0,"msg":"ok","data":"wx-7"}""")
        WechatLoginAction(activity, model).invoke()
        assertEquals("wx-7", waitForSignIn(activity, "wechatapp"))

        LocalServers.serveLogin("""{"code":401,"msg":"expired"}""")
        WechatLoginAction(activity, model).invoke()
        waitUntil("error toast") { ShadowToast.getTextOfLatestToast() == "expired" }

        LocalServers.serveLogin("")
        WechatLoginAction(activity, model).invoke()
        waitUntil("error dialog") { model.errorDialog.value == ErrorDialogType.ADD_PROFILE_FAILED }
    }

    @Test
    fun alipayLoginHandsTheAuthCodeToTheSignIn() {
        val activity = host()
        AlipayLoginAction(activity, model).invoke()
        assertTrue(waitForSignIn(activity, "alipayapp").startsWith("auth-"))
    }

    @Test
    fun loginsNeedAnActivityAndTheDialogAndMenuClose() {
        val current = engine.callLocalAPI("GET", "profiles/current", null).body
        WechatLoginAction(RuntimeEnvironment.getApplication(), model).invoke()
        AlipayLoginAction(RuntimeEnvironment.getApplication(), model).invoke()
        com.draveno.www.testing.settle()
        assertEquals(current, engine.callLocalAPI("GET", "profiles/current", null).body)

        AddProfileFailureHandler(model).invoke(Result.failure(IllegalStateException()))
        assertEquals(ErrorDialogType.ADD_PROFILE_FAILED, model.errorDialog.value)
        ClearErrorDialogAction(model).invoke()
        assertNull(model.errorDialog.value)

        var authKey = false
        model.showHeaderMenu.set(true)
        FusMenuAuthKeyClickAction({ authKey = true }, model).invoke()
        assertTrue(authKey && !model.showHeaderMenu.value)
    }
}
