/*
 * Handles network map updates. For each non-null Netmap.NetworkMap it logs a summary and a
 * snapshot tagged "netmap-updated", then sends a "NetMap" notification.
 */
package io.draveno.sase

import com.draveno.www.ui.model.Netmap
import kotlinx.coroutines.flow.FlowCollector

internal class NetMapCollector(
    private val mainActivity: MainActivity,
) : FlowCollector<Netmap.NetworkMap?> {
    override suspend fun emit(value: Netmap.NetworkMap?) {
        if (value != null) {
            mainActivity.logNetmapSummary(value)
            mainActivity.logNetworkSnapshot("netmap-updated")
            // The notification carries this enriched value, not the raw map.
            val enriched = mainActivity.netmapWithSupplementalData(value)
            mainActivity.emitNotification("NetMap", enriched)
        }
    }
}
