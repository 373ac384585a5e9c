/*
 * Stand-in for the Go VPN engine (the libtailscale library behind App.libtailscaleApp). It is not
 * a VPN: it keeps its state in memory, answers the local API calls that the app makes, and sends
 * each change as a JSON notification (the engine's Notify message) to the callback it was given.
 */
package libtailscale

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.util.UUID

class LocalAPIResponse(val statusCode: Int, val body: String)

class Application(private val onNotify: (String) -> Unit) {
    private enum class State { NoState, InUseOtherUser, NeedsLogin, NeedsMachineAuth, Stopped, Starting, Running }

    private class Profile(val id: String, val name: String, val domain: String?)

    private var prefs = mutableMapOf<String, JsonElement>(
        "ControlURL" to JsonPrimitive("http://127.0.0.1/control"),
        "WantRunning" to JsonPrimitive(true),
        "RouteAll" to JsonPrimitive(true),
    )
    private val profiles = mutableListOf(Profile("p1", "user@example", "office.example"))
    private var current: Profile? = profiles.first()
    private var logins = 0

    /** Networks offered to an external sign-in; a run or a test sets them. */
    val externalNetworks = mutableListOf(
        buildJsonObject { put("id", "net-1"); put("name", "office"); put("displayName", "Office network") },
    )

    /** The update config address: the draveno.updateURL setting, or the official server. */
    fun updateURL(): String = System.getProperty("draveno.updateURL") ?: "https://auth.acme.example/update.json"

    @Synchronized
    fun start() {
        setState(if (current == null) State.NeedsLogin else if (wantRunning()) State.Running else State.Stopped)
        notify {
            put("Version", "stand-in 1.0")
            put("Prefs", prefsJson())
            put("Engine", buildJsonObject { put("RBytes", 0); put("WBytes", 0); put("NumLive", 1) })
            put("Health", buildJsonObject { put("Warnings", buildJsonObject {}) })
            put("FilesWaiting", buildJsonObject {})
            put("IncomingFiles", buildJsonArray {})
            put("OutgoingFiles", buildJsonArray {})
        }
        sendNetmap()
    }

    @Synchronized
    fun callLocalAPI(method: String, endpoint: String, body: String?): LocalAPIResponse {
        val input = body?.takeIf { it.isNotBlank() }?.let { Json.parseToJsonElement(it).jsonObject }
        return when {
            endpoint == "prefs" && method == "GET" -> ok(prefsJson())
            endpoint == "prefs" && method == "PATCH" -> {
                // Every key that does not end in Set is copied whatever its Set flag says, and the
                // flags themselves are dropped. Tailscale's local API takes masked prefs and
                // changes only the fields whose matching Set flag is true.
                input.orEmpty().filterKeys { !it.endsWith("Set") }.forEach { (k, v) -> prefs[k] = v }
                notify { put("Prefs", prefsJson()) }
                if (current != null) setState(if (wantRunning()) State.Running else State.Stopped)
                ok(prefsJson())
            }
            endpoint == "start" -> {
                setState(if (current == null) State.NeedsLogin else State.Starting)
                ok(JsonObject(emptyMap()))
            }
            endpoint == "login-interactive" -> {
                logins++
                notify { put("BrowseToURL", "${prefs["ControlURL"]?.jsonPrimitive?.content}/login/$logins") }
                ok(JsonObject(emptyMap()))
            }
            endpoint == "profiles/current" -> current?.let { ok(profileJson(it)) } ?: ok(buildJsonObject { put("ID", "") })
            endpoint == "profiles/" && method == "PUT" -> {
                current = null
                setState(State.NeedsLogin)
                ok(JsonObject(emptyMap()))
            }
            endpoint.startsWith("profiles/") && method == "POST" -> {
                val profile = profiles.firstOrNull { it.id == endpoint.removePrefix("profiles/") }
                    ?: return error(404, "no such profile")
                current = profile
                setState(State.Stopped)
                sendNetmap()
                ok(JsonObject(emptyMap()))
            }
            endpoint == "derpmap" -> ok(buildJsonObject {
                put("Regions", buildJsonObject {
                    put("1", buildJsonObject { put("RegionID", 1); put("RegionCode", "local"); put("Nodes", buildJsonArray {}) })
                })
            })
            endpoint == "bugreport" -> ok(JsonPrimitive("BUG-" + UUID.randomUUID().toString().replace("-", "").take(16)))
            endpoint == "external-login-options" -> {
                if (input?.get("code")?.jsonPrimitive?.content.isNullOrBlank()) return error(400, "missing code")
                ok(buildJsonObject { put("networks", buildJsonArray { externalNetworks.forEach { add(it) } }) })
            }
            endpoint == "external-login-complete" -> {
                val id = input?.get("networkId")?.jsonPrimitive?.content
                val network = externalNetworks.firstOrNull { it["id"]?.jsonPrimitive?.content == id }
                    ?: return error(404, "no such network")
                if (network["disabled"]?.jsonPrimitive?.booleanOrNull == true) return error(403, "network disabled")
                val name = network["name"]?.jsonPrimitive?.content ?: id!!
                val profile = profiles.firstOrNull { it.domain == name } ?: Profile("p" + (profiles.size + 1), "external", name).also { profiles.add(it) }
                current = profile
                prefs["WantRunning"] = JsonPrimitive(true)
                setState(State.Running)
                sendNetmap()
                ok(profileJson(profile))
            }
            else -> error(404, "unknown endpoint $method $endpoint")
        }
    }

    /** Stops the tunnel, as the VPN service does when asked to stop. */
    @Synchronized
    fun stopVPN() {
        prefs["WantRunning"] = JsonPrimitive(false)
        notify { put("Prefs", prefsJson()) }
        if (current != null) setState(State.Stopped)
    }

    private fun wantRunning() = prefs["WantRunning"]?.jsonPrimitive?.booleanOrNull == true

    private fun setState(next: State) {
        notify { put("State", next.ordinal) }
    }

    private fun sendNetmap() {
        val profile = current ?: return
        notify {
            put("NetMap", buildJsonObject {
                put("Domain", profile.domain ?: "")
                put("SelfNode", buildJsonObject { put("ID", 1); put("Name", "self.${profile.domain}") })
                put("Peers", buildJsonArray {
                    add(buildJsonObject { put("ID", 2); put("Name", "peer.${profile.domain}") })
                })
            })
        }
    }

    private fun prefsJson() = JsonObject(prefs.toMap())

    private fun profileJson(p: Profile) = buildJsonObject {
        put("ID", p.id)
        put("Name", p.name)
        put("NetworkProfile", buildJsonObject { put("DomainName", p.domain) })
    }

    private fun notify(fields: kotlinx.serialization.json.JsonObjectBuilder.() -> Unit) = onNotify(buildJsonObject(fields).toString())

    private fun ok(body: JsonElement) = LocalAPIResponse(200, body.toString())

    private fun error(code: Int, message: String) =
        LocalAPIResponse(code, buildJsonObject { put("error", message) }.toString())
}
