/*
 * Forwards each non-null Ipn.Prefs to MainActivity as a JSON "Prefs" notification. When
 * diagnostics are enabled, it first logs a one-line summary of selected fields.
 */
package io.draveno.sase

import com.draveno.www.ui.model.Ipn
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement
import org.json.JSONObject

internal class PrefsCollector(
    private val mainActivity: MainActivity,
) : FlowCollector<Ipn.Prefs?> {
    override suspend fun emit(value: Ipn.Prefs?) {
        if (value != null) {
            // The encode and reparse below run only while diagnostics are on.
            if (mainActivity.diagnosticsEnabled) {
                // The prefs are encoded to text and reparsed with org.json so fields can be read
                // by their serialized key names. Each opt call gives its default, false or "-",
                // when a key is absent.
                val dumped = Json.encodeToString<Ipn.Prefs>(value)
                val json = JSONObject(dumped)
                mainActivity.diagnostic(
                    "prefs: " +
                        "wantRunning=${json.optBoolean("WantRunning", false)}, " +
                        "shieldsUp=${json.optBoolean("ShieldsUp", false)}, " +
                        "routeAll=${json.optBoolean("RouteAll", false)}, " +
                        "exitNodeID=${json.optString("ExitNodeID", "-")}, " +
                        "allowLAN=${json.optBoolean("ExitNodeAllowLANAccess", false)}",
                )
            }
            // This is sent whether or not diagnostics are enabled.
            mainActivity.emitNotification("Prefs", Json.encodeToJsonElement(value))
        }
    }
}
