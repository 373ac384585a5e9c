/*
 * Base view model of the Compose screens: it owns the local API client and the state of the
 * external sign-in (the networks that a provider's code may join, and the completion of the
 * chosen one).
 */
package com.draveno.www.ui.viewModel

import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.draveno.www.App
import com.draveno.www.R
import com.draveno.www.ui.localapi.Client
import com.draveno.www.ui.model.Ipn
import com.draveno.www.util.TSLog
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

data class ExternalLoginUiState(
    val provider: String = "",
    val code: String = "",
    val isLoading: Boolean = false,
    val completing: Boolean = false,
    val networks: List<Ipn.ExternalLoginNetwork> = emptyList(),
    val autoSelectedNetworkName: String? = null,
    val errorMessage: String? = null,
)

open class IpnViewModel : ViewModel() {
    val TAG: String = javaClass.simpleName
    protected val client = Client(viewModelScope)

    val externalLoginUiState = MutableStateFlow(ExternalLoginUiState())

    /** Raised by each new external sign-in, so that an older session's answers are dropped. */
    var externalLoginSessionVersion = 0L
        private set

    fun appString(@StringRes res: Int, vararg args: Any): String =
        App.get().applicationContext.getString(res, *args)

    fun resolveExternalLoginError(message: String): String =
        message.ifBlank { appString(R.string.login_failed_title) }

    /** Asks the engine which networks the provider's code may join; the screen shows the answer. */
    fun fetchExternalLoginOptions(provider: String, code: String, onCompleted: () -> Unit) {
        val sessionVersion = ++externalLoginSessionVersion
        externalLoginUiState.value = ExternalLoginUiState(provider = provider, code = code, isLoading = true)
        client.externalLoginOptions(
            provider,
            code,
            ExternalLoginOptionsHandler(this, System.currentTimeMillis(), sessionVersion, provider, code, onCompleted),
        )
    }

    /** Joins the chosen network with the session's provider and code, then starts the VPN. */
    fun completeExternalLogin(network: Ipn.ExternalLoginNetwork, onCompleted: () -> Unit, delayMs: Long = 0L) {
        val session = externalLoginUiState.value
        externalLoginUiState.value = session.copy(completing = true, errorMessage = null)
        viewModelScope.launch {
            delay(delayMs)
            client.completeExternalLogin(session.provider, session.code, network.id) { result ->
                result.onSuccess {
                    externalLoginUiState.value = externalLoginUiState.value.copy(isLoading = false, completing = false)
                    startVPN()
                    onCompleted()
                }
                result.onFailure { error ->
                    TSLog.e(TAG, "completeExternalLogin failed: ${error.message}")
                    externalLoginUiState.value = externalLoginUiState.value.copy(
                        isLoading = false,
                        completing = false,
                        autoSelectedNetworkName = null,
                        errorMessage = resolveExternalLoginError(error.message.orEmpty()),
                    )
                }
            }
        }
    }

    fun startVPN() {
        client.editPrefs(mapOf("WantRunning" to true, "WantRunningSet" to true)) { result ->
            result.onFailure { TSLog.e(TAG, "startVPN failed: ${it.message}") }
        }
    }
}
