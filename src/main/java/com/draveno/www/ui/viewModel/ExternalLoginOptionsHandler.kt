/*
 * Turns the external login options response into UI state for the view model. An empty network
 * list shows an error. A single enabled network is auto-selected and completes login after a
 * minimum loading time, while any other list is shown for the user to pick from. Failures clear
 * loading and show a resolved error.
 */
package com.draveno.www.ui.viewModel

import android.widget.Toast
import androidx.lifecycle.viewModelScope
import com.draveno.www.App
import com.draveno.www.R
import com.draveno.www.ui.model.Ipn
import com.draveno.www.util.TSLog
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class ExternalLoginOptionsHandler(
    private val model: IpnViewModel,
    private val loadingStartedAt: Long,
    private val sessionVersion: Long,
    private val provider: String,
    private val code: String,
    private val onCompleted: () -> Unit,
) : (Result<Ipn.ExternalLoginOptionsResponse>) -> Unit {
    override fun invoke(result: Result<Ipn.ExternalLoginOptionsResponse>) {
        result.onSuccess { response ->
            val networks = response.networks
            if (networks.isEmpty()) {
                model.externalLoginUiState.value =
                    model.externalLoginUiState.value.copy(
                        isLoading = false,
                        errorMessage = model.appString(R.string.external_login_no_networks),
                    )
            } else if (networks.size == 1 && !networks.first().disabled) {
                // Reached only for one enabled network; a lone disabled network falls to the else
                // branch and is listed for manual choice.
                val network = networks.first()
                // Prefer the display name, then the name, then the id.
                val networkName =
                    network.displayName?.takeIf { it.isNotBlank() }
                        ?: network.name.takeIf { it.isNotBlank() }
                        ?: network.id

                // Loading stays true so progress and the auto-selected name remain shown until the
                // delayed completion runs.
                model.externalLoginUiState.value =
                    model.externalLoginUiState.value.copy(
                        isLoading = true,
                        networks = networks,
                        autoSelectedNetworkName = networkName,
                        errorMessage = null,
                    )

                model.viewModelScope.launch {
                    // Keep the loading state visible for at least three seconds.
                    val elapsed = System.currentTimeMillis() - loadingStartedAt
                    // If loading began 1,200 ms ago, this waits 1,800 ms; past 3,000 ms the wait
                    // is clamped to zero instead of going negative.
                    delay((3_000L - elapsed).coerceAtLeast(0L))

                    val current = model.externalLoginUiState.value
                    // Proceeds only if no newer session started and the provider and code still
                    // match, so a stale response never completes a login the user has left.
                    if (
                        model.externalLoginSessionVersion == sessionVersion &&
                            current.provider == provider &&
                            current.code == code
                    ) {
                        Toast.makeText(
                            App.get().applicationContext,
                            model.appString(
                                R.string.external_login_auto_selected_toast,
                                networkName,
                            ),
                            Toast.LENGTH_SHORT,
                        ).show()
                        model.completeExternalLogin(network, onCompleted, 0L)
                    }
                }
            } else {
                // Covers several networks or one disabled network: any earlier auto-selection is
                // cleared so the user picks from the list.
                model.externalLoginUiState.value =
                    model.externalLoginUiState.value.copy(
                        isLoading = false,
                        networks = networks,
                        autoSelectedNetworkName = null,
                        errorMessage = null,
                    )
            }
        }

        // A null error message becomes an empty string before being mapped through the view
        // model's resolver.
        result.onFailure { error ->
            model.externalLoginUiState.value =
                model.externalLoginUiState.value.copy(
                    isLoading = false,
                    errorMessage = model.resolveExternalLoginError(error.message.orEmpty()),
                )
            TSLog.e(model.TAG, "externalLoginOptions failed: ${error.message}")
        }
    }
}
