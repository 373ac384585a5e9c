/*
 * Wraps the engine's local API: each public method names an HTTP method, a path and an optional
 * JSON body, and call runs the request on the IO dispatcher, decodes the body and passes a Result
 * to the callback. Statuses outside 2xx, engine exceptions and decoding errors all arrive as
 * failures.
 */
package com.draveno.www.ui.localapi

import com.draveno.www.App
import com.draveno.www.ui.model.Ipn
import com.draveno.www.ui.model.IpnLocal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/** Calls the engine's local API off the main thread and hands each decoded answer to a callback. */
class Client(private val scope: CoroutineScope) {
    /**
     * Unknown keys are ignored, so answers may carry fields the model classes lack.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Unit calls ignore the response body; only the status decides success.
     */
    fun start(cb: (Result<Unit>) -> Unit) = call("POST", "start", null, cb) { }

    fun startLoginInteractive(cb: (Result<Unit>) -> Unit) = call("POST", "login-interactive", null, cb) { }

    fun editPrefs(prefs: Map<String, Boolean>, cb: (Result<Ipn.Prefs>) -> Unit) =
        call("PATCH", "prefs", json.encodeToString(prefs), cb) { json.decodeFromString<Ipn.Prefs>(it) }

    /**
     * The raw response body is returned undecoded.
     */
    fun addProfile(cb: (Result<String>) -> Unit) = call("PUT", "profiles/", null, cb) { it }

    fun switchProfile(profile: IpnLocal.LoginProfile, cb: (Result<String>) -> Unit) =
        call("POST", "profiles/${profile.ID}", null, cb) { it }

    /**
     * The body is a JSON string, so decoding removes its quotes.
     */
    fun bugReportId(cb: (Result<String>) -> Unit) = call("GET", "bugreport", null, cb) { json.decodeFromString<String>(it) }

    fun externalLoginOptions(provider: String, code: String, cb: (Result<Ipn.ExternalLoginOptionsResponse>) -> Unit) =
        call("POST", "external-login-options", json.encodeToString(mapOf("provider" to provider, "code" to code)), cb) {
            json.decodeFromString<Ipn.ExternalLoginOptionsResponse>(it)
        }

    fun completeExternalLogin(provider: String, code: String, networkId: String, cb: (Result<IpnLocal.LoginProfile>) -> Unit) =
        call(
            "POST",
            "external-login-complete",
            json.encodeToString(mapOf("provider" to provider, "code" to code, "networkId" to networkId)),
            cb,
        ) { json.decodeFromString<IpnLocal.LoginProfile>(it) }

    private fun <T> call(method: String, path: String, body: String?, cb: (Result<T>) -> Unit, decode: (String) -> T) {
        scope.launch {
            val result = withContext(Dispatchers.IO) {
                // runCatching turns each exception, including the status check below, into a
                // failed Result instead of letting it escape the coroutine.
                runCatching {
                    val response = App.get().libtailscaleApp.callLocalAPI(method, path, body)
                    // For example a 400 answer with body {"error":"bad code"} fails with the
                    // message "bad code".
                    if (response.statusCode !in 200..299) error(errorMessage(response.body))
                    decode(response.body)
                }
            }
            // The callback runs after withContext returns, back in the scope's own context.
            cb(result)
        }
    }

    /**
     * Uses the "error" field of a JSON object body; any other body, such as plain text, becomes
     * the message unchanged.
     */
    private fun errorMessage(body: String): String =
        runCatching { json.decodeFromString<Map<String, String>>(body)["error"] }.getOrNull() ?: body
}
