/*
 * Runs the profile switch only after the preceding prefs update succeeds. A failure is logged at
 * error level and the switch is skipped, with no error passed to any caller.
 */
package com.draveno.www.ui.viewModel

import com.draveno.www.ui.model.Ipn
import com.draveno.www.util.TSLog

internal class SwitchProfileResultHandler(
    private val switchProfile: () -> Unit,
    private val model: IpnViewModel,
) :
    (Result<Ipn.Prefs>) -> Unit {
    override fun invoke(result: Result<Ipn.Prefs>) {
        result.onSuccess { switchProfile() }
        result.onFailure { error ->
            TSLog.e(
                model.TAG,
                "Error setting wantRunning to false: ${error.message}",
            )
        }
    }
}
