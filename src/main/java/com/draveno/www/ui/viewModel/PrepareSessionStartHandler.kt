/*
 * Runs the start action only when the prefs result succeeds; a failure goes to onFailure instead,
 * and the start action never runs.
 */
package com.draveno.www.ui.viewModel

import com.draveno.www.ui.model.Ipn

internal class PrepareSessionStartHandler(
    private val startAction: () -> Unit,
    private val onFailure: (Throwable) -> Unit,
) : (Result<Ipn.Prefs>) -> Unit {
    override fun invoke(result: Result<Ipn.Prefs>) {
        result.onSuccess { startAction() }
        result.onFailure(onFailure)
    }
}
