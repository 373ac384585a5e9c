/*
 * Calls stopThenContinue when the result succeeds, or else hands the throwable to onFailure, so
 * only one of them runs.
 */
package com.draveno.www.ui.viewModel

internal class StartActionResultHandler(
    private val stopThenContinue: () -> Unit,
    private val onFailure: (Throwable) -> Unit,
) : (Result<Unit>) -> Unit {
    override fun invoke(result: Result<Unit>) {
        result.onSuccess { stopThenContinue() }
        result.onFailure(onFailure)
    }
}
