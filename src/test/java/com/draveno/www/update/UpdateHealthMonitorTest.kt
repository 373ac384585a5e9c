/*
 * Checks that UpdateHealthMonitor turns a newer served update into a health warning and removes it
 * again, reading the result from Notifier.health. The first test drives the monitor through
 * sign-in state changes. The second calls checkAfterLogin directly against a local update server.
 */
package com.draveno.www.update

import com.draveno.www.testing.LocalServers
import com.draveno.www.testing.waitUntil
import com.draveno.www.ui.model.Ipn
import com.draveno.www.ui.notifier.Notifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UpdateHealthMonitorTest {
    /**
     * Looks up the warning under the monitor's update code, or gives null when there is no health
     * value or no such warning, which is what the waits below poll for.
     */
    private fun warning() = Notifier.health.value?.Warnings?.get(UpdateHealthMonitor.UPDATE_AVAILABLE_WARNABLE_CODE)

    /**
     * Sends a notification that carries only the state's value, through the same Notifier path
     * that engine notifications take.
     */
    private fun state(state: Ipn.State) = Notifier.onNotify(Ipn.Notify(State = state.value))

    @Test
    fun loginRaisesTheUpdateWarningAndSignOutClearsIt() {
        // Cancelled at the end so nothing that start launches in this scope outlives the test.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        state(Ipn.State.NeedsLogin)
        UpdateHealthMonitor.start(RuntimeEnvironment.getApplication(), scope)
        // Version code 602 named 1.2.9 is newer than the installed 1.2.8 named in the expected
        // text.
        LocalServers.serveUpdate(602, "1.2.9", LocalServers.trustedApkUrl)

        state(Ipn.State.Running)
        waitUntil("warning") { warning() != null }
        assertEquals("Version 1.2.9 is available (you have 1.2.8).", warning()!!.text)
        state(Ipn.State.NeedsLogin)
        waitUntil("cleared") { warning() == null }
        scope.cancel()
    }

    @Test
    fun anUpToDateCheckClearsTheWarningAndAFailedOneKeepsIt() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        LocalServers.serveUpdate(602, "1.2.9", LocalServers.trustedApkUrl)
        UpdateHealthMonitor.checkAfterLogin(context)
        // The unreachable address makes this check fail, and the assertion shows that a failed
        // check keeps the earlier warning with latest 1.2.9.
        System.setProperty("draveno.updateURL", LocalServers.unreachableUpdateUrl)
        UpdateHealthMonitor.checkAfterLogin(context)
        assertEquals("1.2.9", warning()?.args?.get("latest"))

        // The same version code with one more name segment is still newer.
        LocalServers.serveUpdate(601, "1.2.8.1", LocalServers.trustedApkUrl)
        UpdateHealthMonitor.checkAfterLogin(context)
        assertEquals("1.2.8.1", warning()?.args?.get("latest"))

        // Code 601 named 1.2.8 equals the installed version, so the check counts as up to date and
        // removes the warning.
        LocalServers.serveUpdate(601, "1.2.8", LocalServers.trustedApkUrl)
        UpdateHealthMonitor.checkAfterLogin(context)
        assertEquals(null, warning())
    }
}
