/*
 * Reports the outcome of a start call to the completion handler. A failed start is logged and
 * passed on as that failure. A successful start goes on to interactive login through the client,
 * whose own failure or success is then reported the same way.
 */
package com.draveno.www.ui.viewModel

import com.draveno.www.ui.localapi.Client
import com.draveno.www.util.TSLog

internal class LoginStartCallback(
    private val model: IpnViewModel,
    private val completionHandler: (Result<Unit>) -> Unit,
    private val client: Client,
) :
    (Result<Unit>) -> Unit {
    override fun invoke(result: Result<Unit>) {
        result.exceptionOrNull()?.let {
            TSLog.e(model.TAG, "start() failed: ${it.message}")
            completionHandler(Result.failure(it))
        }

        result.onSuccess {
            // Runs only after a successful start, so a failed start never reaches interactive
            // login.
            client.startLoginInteractive { result ->
                result.exceptionOrNull()?.let {
                    TSLog.e(
                        model.TAG,
                        "startLoginInteractive() failed: ${it.message}"
                    )
                    completionHandler(Result.failure(it))
                }

                result.onSuccess {
                    completionHandler(Result.success(Unit))
                }
            }
        }
    }
}
