/*
 * Result callback that discards both success and failure, with no logging or other action.
 */
package com.draveno.www.ui.viewModel

internal class IgnoreAuthKeyLoginResult : (Result<Unit>) -> Unit {
    override fun invoke(result: Result<Unit>) = Unit
}
