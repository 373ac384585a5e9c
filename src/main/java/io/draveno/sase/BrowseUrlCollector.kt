/*
 * Sends each non-null string from a flow to MainActivity as a "BrowseToURL" notification encoded
 * as a JSON string; a null emission is skipped.
 */
package io.draveno.sase

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement

internal class BrowseUrlCollector(
    private val mainActivity: MainActivity,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        if (value != null) {
            mainActivity.emitNotification("BrowseToURL", Json.encodeToJsonElement(value))
        }
    }
}
