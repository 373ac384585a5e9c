/*
 * Turns each non-null Empty.Message from a flow into a "FilesWaiting" notification on
 * MainActivity, with the message encoded as JSON.
 */
package io.draveno.sase

import com.draveno.www.ui.model.Empty
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement

internal class FilesWaitingCollector(
    private val mainActivity: MainActivity,
) : FlowCollector<Empty.Message?> {
    override suspend fun emit(value: Empty.Message?) {
        // A null emission sends no notification.
        if (value != null) {
            mainActivity.emitNotification("FilesWaiting", Json.encodeToJsonElement(value))
        }
    }
}
