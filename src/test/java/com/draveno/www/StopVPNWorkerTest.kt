package com.draveno.www

import androidx.work.Configuration
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.draveno.www.testing.waitUntil
import com.draveno.www.ui.model.Ipn
import com.draveno.www.ui.notifier.Notifier
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StopVPNWorkerTest {
    @Test
    fun theWorkerStopsTheRunningEngine() {
        val context = RuntimeEnvironment.getApplication()
        val engine = App.get().libtailscaleApp
        engine.callLocalAPI("POST", "profiles/p1", null)
        engine.callLocalAPI("PATCH", "prefs", """{"WantRunning":true}""")
        assertEquals(Ipn.State.Running, Notifier.state.value)

        WorkManager.initialize(context, Configuration.Builder().build())
        val request = OneTimeWorkRequest.from(StopVPNWorker::class.java)
        WorkManager.getInstance(context).enqueue(request)
        waitUntil("worker") { WorkManager.getInstance(context).getWorkInfoById(request.id).get()?.state == WorkInfo.State.SUCCEEDED }

        assertEquals(Ipn.State.Stopped, Notifier.state.value)
        assertTrue(engine.callLocalAPI("GET", "prefs", null).body.contains("\"WantRunning\":false"))
    }
}
