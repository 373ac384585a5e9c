/*
 * Calls onReady once the prefs result succeeds and ignores the returned prefs; a failure is handed
 * to onFailure instead.
 */
package com.draveno.www.ui.viewModel

import com.draveno.www.ui.model.Ipn

internal class StopThenContinueResultHandler(
    private val onReady: () -> Unit,
    private val onFailure: (Throwable) -> Unit,
) : (Result<Ipn.Prefs>) -> Unit {
    override fun invoke(result: Result<Ipn.Prefs>) {
        result.onSuccess { onReady() }
        result.onFailure(onFailure)
    }
}
