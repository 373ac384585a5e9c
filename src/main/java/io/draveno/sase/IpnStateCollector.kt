/*
 * Passes each Ipn.State emitted by a flow to MainActivity. The activity is updated first, then a
 * diagnostic line is logged, then a "State" notification is sent with the state's value as JSON.
 */
package io.draveno.sase

import com.draveno.www.ui.model.Ipn
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement

internal class IpnStateCollector(
    private val mainActivity: MainActivity,
) : FlowCollector<Ipn.State> {
    override suspend fun emit(value: Ipn.State) {
        mainActivity.onIpnStateChanged(value)
        mainActivity.diagnostic("notifier state: ${value.value}")
        mainActivity.emitNotification("State", Json.encodeToJsonElement(value.value))
    }
}
