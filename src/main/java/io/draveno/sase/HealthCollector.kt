/*
 * Sends a "Health" notification through MainActivity for each non-null Health.State it collects,
 * with the state encoded as JSON; a null produces nothing.
 */
package io.draveno.sase

import com.draveno.www.ui.model.Health
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement

internal class HealthCollector(
    private val mainActivity: MainActivity,
) : FlowCollector<Health.State?> {
    override suspend fun emit(value: Health.State?) {
        if (value != null) {
            mainActivity.emitNotification("Health", Json.encodeToJsonElement(value))
        }
    }
}
