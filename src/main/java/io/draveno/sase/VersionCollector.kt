/*
 * Forwards each non-null version string from a flow to MainActivity as a "Version" notification
 * encoded as a JSON string; a null is dropped.
 */
package io.draveno.sase

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement

internal class VersionCollector(
    private val mainActivity: MainActivity,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        if (value != null) {
            mainActivity.emitNotification("Version", Json.encodeToJsonElement(value))
        }
    }
}
