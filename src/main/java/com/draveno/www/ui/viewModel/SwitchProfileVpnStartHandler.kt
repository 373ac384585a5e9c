/*
 * Starts the VPN whatever the result was, then forwards that result unchanged to the completion
 * handler.
 */
package com.draveno.www.ui.viewModel

internal class SwitchProfileVpnStartHandler(
    private val model: IpnViewModel,
    private val completionHandler: (Result<String>) -> Unit,
) : (Result<String>) -> Unit {
    override fun invoke(result: Result<String>) {
        model.startVPN()
        completionHandler(result)
    }
}
