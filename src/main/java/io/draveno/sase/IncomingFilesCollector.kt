/*
 * Relays lists of Ipn.PartialFile from a flow to MainActivity as JSON "IncomingFiles"
 * notifications.
 */
package io.draveno.sase

import com.draveno.www.ui.model.Ipn
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement

internal class IncomingFilesCollector(
    private val mainActivity: MainActivity,
) : FlowCollector<List<Ipn.PartialFile>?> {
    override suspend fun emit(value: List<Ipn.PartialFile>?) {
        // A null emission sends nothing, but an empty list is still sent as an empty JSON array.
        if (value != null) {
            mainActivity.emitNotification("IncomingFiles", Json.encodeToJsonElement(value))
        }
    }
}
