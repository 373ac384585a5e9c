package com.draveno.www

import android.content.Intent
import com.draveno.www.testing.Screen
import com.draveno.www.testing.waitUntil
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import android.os.Looper
import java.time.Duration

/** The sign-in that ALiLoginUtils and the WeChat login hand to MainActivity with a provider and a code. */
@RunWith(RobolectricTestRunner::class)
class ExternalSignInTest {
    private fun network(id: String, name: String, disabled: Boolean = false) =
        buildJsonObject { put("id", id); put("name", name); put("displayName", "$name network"); put("disabled", disabled) }

    private fun signIn(vararg networks: JsonObject): MainActivity {
        App.get().libtailscaleApp.externalNetworks.apply { clear(); addAll(networks) }
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("external_login_provider", "alipayapp").putExtra("external_login_code", "auth-1")
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    private fun currentProfile() = App.get().libtailscaleApp.callLocalAPI("GET", "profiles/current", null).body

    @Test
    fun noNetworkIsAnError() {
        val activity = signIn()
        waitUntil("error") { Screen.texts(activity).contains("Sign-in error: No networks are available for this account") }
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun oneEnabledNetworkIsJoinedByItself() {
        val activity = signIn(network("n-lab", "lab"))
        waitUntil("completion") { activity.isFinishing }
        assertTrue(ShadowToast.getTextOfLatestToast() == "Joining lab network")
        assertTrue(currentProfile().contains("\"DomainName\":\"lab\""))
    }

    @Test
    fun severalNetworksAreListedAndThePickedOneIsJoined() {
        val activity = signIn(network("n-a", "alpha"), network("n-b", "beta"))
        waitUntil("list") { Screen.texts(activity).containsAll(listOf("alpha network", "beta network")) }
        Screen.click(activity, "beta network")
        waitUntil("completion") { activity.isFinishing }
        assertTrue(currentProfile().contains("\"DomainName\":\"beta\""))
    }

    @Test
    fun aLoneDisabledNetworkIsListedButNotJoined() {
        val activity = signIn(network("n-off", "closed", disabled = true))
        waitUntil("list") { Screen.texts(activity).containsAll(listOf("closed network", "Disabled")) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertTrue(!activity.isFinishing)
    }
}
