/*
 * Relays each non-null error message string from a flow to MainActivity as an "ErrMessage"
 * notification holding a JSON string; a null is skipped.
 */
package io.draveno.sase

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement

internal class ErrMessageCollector(
    private val mainActivity: MainActivity,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        if (value != null) {
            mainActivity.emitNotification("ErrMessage", Json.encodeToJsonElement(value))
        }
    }
}
