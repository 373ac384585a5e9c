/*
 * Relays lists of Ipn.OutgoingFile from a flow to MainActivity as JSON "OutgoingFiles"
 * notifications.
 */
package io.draveno.sase

import com.draveno.www.ui.model.Ipn
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement

internal class OutgoingFilesCollector(
    private val mainActivity: MainActivity,
) : FlowCollector<List<Ipn.OutgoingFile>?> {
    override suspend fun emit(value: List<Ipn.OutgoingFile>?) {
        // A null emission sends nothing, but an empty list is still sent as an empty JSON array.
        if (value != null) {
            mainActivity.emitNotification("OutgoingFiles", Json.encodeToJsonElement(value))
        }
    }
}
