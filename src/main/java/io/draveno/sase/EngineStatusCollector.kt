/*
 * Passes each non-null Ipn.EngineStatus from a flow to MainActivity, which logs it through
 * logEngineStatus and then sends it as a JSON "Engine" notification; a null is ignored.
 */
package io.draveno.sase

import com.draveno.www.ui.model.Ipn
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement

internal class EngineStatusCollector(
    private val mainActivity: MainActivity,
) : FlowCollector<Ipn.EngineStatus?> {
    override suspend fun emit(value: Ipn.EngineStatus?) {
        if (value != null) {
            mainActivity.logEngineStatus(value)
            mainActivity.emitNotification("Engine", Json.encodeToJsonElement(value))
        }
    }
}
