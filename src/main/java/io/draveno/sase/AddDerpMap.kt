/*
 * Fetches the DERP map from the local API and stores it under the DERPMap key only when the
 * response is a JSON object.
 */
package io.draveno.sase

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject

/**
 * Adds the DERP map to [supplemental].
 */
internal suspend fun MainActivity.addDerpMap(supplemental: MutableMap<String, JsonElement>) {
    // Expected object or null response
    val derpBody = callLocalApi("GET", "derpmap")
    // Malformed JSON, arrays or primitives all throw to the caller.
    when (val element = Json.parseToJsonElement(derpBody)) {
        is JsonObject -> supplemental["DERPMap"] = element
        is JsonNull -> {} // null response is valid (no DERP map)
        else -> error("derpmap returned ${element::class.simpleName}, expected an object")
    }
}
