/*
 * Logs whether logout started: at debug level with the returned string on success, or at error
 * level on failure. Either way, the unchanged result is then forwarded to the completion handler.
 */
package com.draveno.www.ui.viewModel

import com.draveno.www.util.TSLog

internal class LogoutResultHandler(
    private val completionHandler: (Result<String>) -> Unit,
    private val model: IpnViewModel,
) :
    (Result<String>) -> Unit {
    override fun invoke(result: Result<String>) {
        result.onSuccess {
            TSLog.d(model.TAG, "Logout started: $it")
        }

        result.onFailure { error ->
            TSLog.e(model.TAG, "Error starting logout: ${error.message}")
        }

        completionHandler(result)
    }
}
