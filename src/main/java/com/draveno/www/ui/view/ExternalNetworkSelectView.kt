/*
 * Renders the screen where the user picks a network after external login, driven entirely by the
 * view model's external-login UI state. The main composable collects that state, shows either a
 * loading indicator, a message card or the network list, and hands a tapped network to the view
 * model together with the completion callback. Errors reach the user twice: as a dismissible
 * dialog held in local saveable state, and as inline message cards. The private composables below
 * only draw the intro card, one list row and a message card from the values they are given.
 */
package com.draveno.www.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.draveno.www.R
import com.draveno.www.ui.model.Ipn
import com.draveno.www.ui.util.LoadingIndicator
import com.draveno.www.ui.viewModel.IpnViewModel

@Composable
fun ExternalNetworkSelectView(
    viewModel: IpnViewModel,
    onCompleted: () -> Unit,
    onBack: () -> Unit,
) {
    // Recomposes the screen on every new emission of the view model's state, so all branches below
    // read the same snapshot.
    val uiState by viewModel.externalLoginUiState.collectAsState()
    // Kept apart from uiState.errorMessage so the dialog can be dismissed locally without clearing the
    // view model's error, and saveable so an open dialog survives recreation.
    var popupError by rememberSaveable { mutableStateOf<String?>(null) }

    // Keyed on the error value, so the dialog reopens only when the error changes; the same error
    // emitted again does not restart the effect, and a null error closes the dialog.
    LaunchedEffect(uiState.errorMessage) {
        popupError = uiState.errorMessage
    }

    popupError?.let {
        ErrorDialog(
            title = R.string.login_failed_title,
            message = it,
            onDismiss = { popupError = null }
        )
    }

    Scaffold(
        topBar = {
            Header(R.string.external_login_select_network_title, onBack = onBack)
        }
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFFF7F8FA))
                .padding(it)
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Spacer(Modifier.height(14.dp))

            NetworkSelectIntroCard(uiState.autoSelectedNetworkName)

            // Either flag replaces the list with the indicator, so no network can be tapped while
            // fetching or completing.
            if (uiState.isLoading || uiState.completing) {
                LoadingIndicator.View(
                    Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(top = 42.dp),
                    uiState.autoSelectedNetworkName?.let {
                        stringResource(R.string.external_login_joining_network, it)
                    } ?: if (uiState.completing) {
                        stringResource(R.string.external_login_connecting)
                    } else {
                        stringResource(R.string.external_login_fetching_networks)
                    },
                    if (uiState.autoSelectedNetworkName != null) {
                        stringResource(R.string.external_login_connecting_secure)
                    } else {
                        ""
                    },
                    MaterialTheme.typography.titleLarge.copy(letterSpacing = 0.5.sp),
                    MaterialTheme.typography.bodyLarge,
                    MaterialTheme.typography.bodySmall,
                )
            } else if (uiState.networks.isEmpty()) {
                NetworkSelectMessageCard(
                    text = uiState.errorMessage ?: stringResource(R.string.external_login_no_networks),
                    isError = uiState.errorMessage != null,
                )
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    contentPadding = PaddingValues(bottom = 24.dp)
                ) {
                    // Keys come from network ids, which must be unique within the list because
                    // LazyColumn rejects duplicate keys.
                    items(
                        uiState.networks,
                        key = { it.id }
                    ) { network ->
                        NetworkSelectListItem(
                            network = network,
                            onClick = { viewModel.completeExternalLogin(network, onCompleted) }
                        )
                    }
                }
            }

            // Shown only when networks exist, because the empty case already puts the error in the
            // card above; with a non-empty list this also shows under the loading indicator.
            uiState.errorMessage?.let {
                if (uiState.networks.isNotEmpty()) {
                    NetworkSelectMessageCard(it, isError = true)
                }
            }
        }
    }
}

@Composable
private fun NetworkSelectIntroCard(autoSelectedNetworkName: String?) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(MaterialTheme.colorScheme.surface)
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Both texts are fixed resources, so the card looks the same in every state.
        Text(
            text = stringResource(R.string.external_login_select_network_subtitle),
            style = MaterialTheme.typography.bodyLarge,
            fontWeight = FontWeight.SemiBold
        )
        Text(
            text = stringResource(R.string.external_login_auto_select_hint),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

@Composable
private fun NetworkSelectListItem(
    network: Ipn.ExternalLoginNetwork,
    onClick: () -> Unit
) {
    val secondary = MaterialTheme.colorScheme.onSurfaceVariant
    val surface = MaterialTheme.colorScheme.surface
    // Falls back to the unnamed-network text when displayName is null or blank; e.g. "  " becomes
    // that fallback.
    val name = network.displayName?.takeIf { it.isNotBlank() } ?: stringResource(R.string.unnamed_network)

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(surface)
            .clickable(enabled = !network.disabled, onClick = onClick)
            .alpha(if (network.disabled) 0.55f else 1f)
            .padding(horizontal = 24.dp, vertical = 15.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // The first line always shows network.name; the second shows the resolved display name
            // from above.
            Text(
                text = network.name,
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                text = name,
                style = MaterialTheme.typography.bodySmall,
                color = secondary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }

        // Disabled takes precedence: a network that is both disabled and last used shows only the
        // disabled badge.
        if (network.disabled || network.lastUsed) {
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color(if (network.disabled) 0xFFF0F1F3 else 0xFFEFFEEC))
                    .padding(horizontal = 12.dp, vertical = 5.dp)
            ) {
                Text(
                    text = stringResource(
                        if (network.disabled) {
                            R.string.external_login_network_disabled
                        } else {
                            R.string.external_login_last_used
                        }
                    ),
                    color = Color(if (network.disabled) 0xFF6E737A else 0xFF0A825D),
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}

@Composable
private fun NetworkSelectMessageCard(text: String, isError: Boolean) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(if (isError) Color(0xFFFEF6F3) else MaterialTheme.colorScheme.surface)
            .padding(horizontal = 24.dp, vertical = 18.dp)
    ) {
        Text(
            text = if (isError) {
                // Error text is inserted as an argument into the error-state format string, while
                // non-error text is shown unchanged.
                stringResource(R.string.external_login_error_state, text)
            } else {
                text
            },
            color = if (isError) Color(0xFFB22C30) else MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
    }
}
