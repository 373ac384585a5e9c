/*
 * Renders the About screen and runs an in-app update flow from it. The list comes from
 * AboutViewListContent, whose check-update card runs UpdateChecker.check in a coroutine. An
 * available update's plan opens UpdateAvailableDialog. Confirming the dialog first tries the plan's preferred store. If
 * there is none, or it cannot be launched, startApkDownload fetches the fallback APK and reports
 * progress by replacing the screen's WebUpdateDownloadState. Once that state is Downloaded, the
 * same confirm action passes the file to ApkInstaller. The dialog and its callbacks share
 * updatePlan and downloadState: the dialog reads them and the callbacks write them.
 */
package com.draveno.www.ui.view

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.draveno.www.R
import com.draveno.www.update.ApkDownloader
import com.draveno.www.update.ApkInstaller
import com.draveno.www.update.StoreUpdateResolver
import com.draveno.www.update.UpdatePlan
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The privacy and terms callbacks default to no-ops, so callers such as the preview need only
 * supply the back action.
 */
@Composable
fun AboutView(
    backToSettings: () -> Unit,
    onNavigateToPrivacyPolicy: () -> Unit = {},
    onNavigateToTerms: () -> Unit = {},
) {
    val uriHandler = LocalUriHandler.current
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Three pieces of screen state: whether a check is in flight, the plan whose dialog is open
    // (null means no dialog), and how far the fallback download has got.
    val checkingState = remember { mutableStateOf(false) }
    val planState = remember { mutableStateOf<UpdatePlan?>(null) }
    var updatePlan by planState
    var downloadState by remember { mutableStateOf<WebUpdateDownloadState>(WebUpdateDownloadState.Idle) }

    Scaffold(
        topBar = {
            Header(
                R.string.about_view_header,
                onBack = backToSettings
            )
        },
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .padding(innerPadding),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            AboutViewListContent(checkingState, coroutineScope, context, planState, uriHandler)(this)
        }
    }

    // The dialog is composed only while updatePlan is non-null, so setting it back to null is what
    // closes it.
    updatePlan?.let { plan ->
        UpdateAvailableDialog(
            plan = plan,
            downloadState = downloadState,
            onDismiss = {
                if (downloadState !is WebUpdateDownloadState.Downloading) {
                    updatePlan = null
                    downloadState = WebUpdateDownloadState.Idle
                }
            },
            onConfirm = {
                when (downloadState) {
                    is WebUpdateDownloadState.Downloaded -> {
                        // The cast is needed because downloadState is a delegated var, so the when
                        // branch does not smart-cast it.
                        val apkFile = (downloadState as WebUpdateDownloadState.Downloaded).apkFile
                        when (ApkInstaller.install(context, apkFile)) {
                            // Only a started install closes the dialog. The APK is handed on, so
                            // the next check's dialog starts from Idle and downloads its own.
                            ApkInstaller.InstallResult.Started -> {
                                updatePlan = null
                                downloadState = WebUpdateDownloadState.Idle
                            }

                            // On a permission request the dialog stays open with the file still
                            // Downloaded, so pressing Install again after granting the permission
                            // retries with the same APK.
                            ApkInstaller.InstallResult.NeedsInstallPermission -> {
                                Toast.makeText(
                                    context,
                                    context.getString(R.string.install_permission_required),
                                    Toast.LENGTH_LONG
                                ).show()
                            }

                            ApkInstaller.InstallResult.Failed -> {
                                Toast.makeText(
                                    context,
                                    context.getString(R.string.update_install_failed),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }

                            else -> Unit
                        }
                    }

                    else -> {
                        // This branch covers Idle and Failed. The confirm button is disabled while
                        // Downloading, so a failed download is retried through this path.
                        val preferredStore = plan.preferredStore
                        // The store is launched only when the plan names one. A false return from
                        // launchStore falls through to the direct download rather than closing the
                        // dialog.
                        if (preferredStore != null && StoreUpdateResolver.launchStore(context, preferredStore)) {
                            updatePlan = null
                        } else {
                            // The toast explains the switch to downloading only when a store was
                            // expected; a plan without a store goes straight to the download
                            // silently.
                            if (preferredStore != null) {
                                Toast.makeText(
                                    context,
                                    context.getString(R.string.update_store_unavailable),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                            startApkDownload(
                                context = context,
                                coroutineScope = coroutineScope,
                                downloadUrl = plan.fallbackDownloadUrl,
                                onStateChange = { nextState ->
                                    downloadState = nextState
                                }
                            )
                        }
                    }
                }
            }
        )
    }
}

/**
 * Presentation only: every action goes back through onDismiss and onConfirm, and the dialog
 * derives its labels and progress UI from plan and downloadState.
 */
@Composable
private fun UpdateAvailableDialog(
    plan: UpdatePlan,
    downloadState: WebUpdateDownloadState,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    // The version shown falls back in order: the name, then the numeric code as text, then a
    // placeholder. For example, a null name with code 42 shows "42".
    val latestVersion = plan.update.latestVersionName
        ?: plan.update.latestVersionCode?.toString()
        ?: stringResource(R.string.placeholder)
    // The installed version, read once rather than on each progress recomposition.
    val context = LocalContext.current
    val currentVersion = remember(context) { context.packageManager.getPackageInfo(context.packageName, 0).versionName }
        ?: stringResource(R.string.placeholder)
    // Blank release notes are treated like missing ones, so no empty notes line is rendered.
    val releaseNotes = plan.update.releaseNotes?.takeIf { it.isNotBlank() }
    // Order matters here: a finished download always shows the install label, even when the plan
    // also names a store.
    val confirmButtonRes = when {
        downloadState is WebUpdateDownloadState.Downloaded -> R.string.install_update
        plan.preferredStore != null -> R.string.go_to_app_store_update
        else -> R.string.update_download_and_install
    }
    // Disabling confirm during a download keeps onConfirm from starting a second download or a
    // store launch.
    val confirmEnabled = downloadState !is WebUpdateDownloadState.Downloading

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onConfirm, enabled = confirmEnabled) {
                Text(
                    text = stringResource(confirmButtonRes),
                    style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold),
                )
            }
        },
        dismissButton = {
            if (downloadState !is WebUpdateDownloadState.Downloading) {
                TextButton(onClick = onDismiss) {
                    Text(
                        text = stringResource(R.string.later),
                        style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold),
                    )
                }
            }
        },
        title = {
            Text(stringResource(R.string.update_available))
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(stringResource(R.string.update_current_version_format, currentVersion))
                Text(stringResource(R.string.update_latest_version_format, latestVersion))
                if (releaseNotes != null) {
                    Text(stringResource(R.string.update_release_notes_format, releaseNotes))
                }
                when (downloadState) {
                    is WebUpdateDownloadState.Downloading -> {
                        // Progress is read as a percentage. A value of 45 draws the bar at 45 /
                        // 100f = 0.45.
                        val progress = downloadState.progress
                        if (progress != null) {
                            LinearProgressIndicator(
                                progress = { progress / 100f },
                                modifier = Modifier.fillMaxWidth(),
                            )
                            Text(
                                stringResource(
                                    R.string.update_download_progress_format,
                                    progress
                                )
                            )
                        } else {
                            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                            Text(stringResource(R.string.update_download_progress_unknown))
                        }
                    }

                    is WebUpdateDownloadState.Downloaded -> {
                        Text(stringResource(R.string.update_download_complete))
                    }

                    is WebUpdateDownloadState.Failed -> {
                        Text(
                            text = stringResource(R.string.update_download_failed),
                            color = MaterialTheme.colorScheme.error
                        )
                    }

                    WebUpdateDownloadState.Idle -> Unit

                    else -> Unit
                }
            }
        }
    )
}

/**
 * The callback-driven download state machine. It moves the state from Downloading(null) through
 * percentage updates to Downloaded or Failed. All state changes go through onStateChange, so the
 * caller owns the state.
 */
private fun startApkDownload(
    context: Context,
    coroutineScope: CoroutineScope,
    downloadUrl: String?,
    onStateChange: (WebUpdateDownloadState) -> Unit
) {
    // Null and blank URLs are both rejected before any state change, so the dialog stays in its
    // previous state and only a toast appears.
    val resolvedDownloadUrl = downloadUrl?.takeIf { it.isNotBlank() }
    if (resolvedDownloadUrl == null) {
        Toast.makeText(
            context,
            R.string.update_download_url_missing,
            Toast.LENGTH_SHORT
        ).show()
        return
    }

    // Switching to Downloading before launching the coroutine disables the confirm button at once,
    // before the coroutine starts.
    onStateChange(WebUpdateDownloadState.Downloading(progress = null))
    coroutineScope.launch {
        // The downloader gets the application context, while toasts on completion use the context
        // the screen passed in.
        when (val result = ApkDownloader.download(
            context = context.applicationContext,
            downloadUrl = resolvedDownloadUrl,
            onProgress = { progress ->
                onStateChange(WebUpdateDownloadState.Downloading(progress))
            }
        )) {
            is ApkDownloader.DownloadResult.Success -> {
                onStateChange(WebUpdateDownloadState.Downloaded(result.apkFile))
            }

            // InvalidUrl and Failed both end in the Failed state, so the dialog looks the same for
            // both; only the toast tells them apart.
            ApkDownloader.DownloadResult.InvalidUrl -> {
                Toast.makeText(context, R.string.update_download_url_invalid, Toast.LENGTH_SHORT).show()
                onStateChange(WebUpdateDownloadState.Failed)
            }

            ApkDownloader.DownloadResult.Failed -> {
                Toast.makeText(context, R.string.update_download_failed, Toast.LENGTH_SHORT).show()
                onStateChange(WebUpdateDownloadState.Failed)
            }
        }
    }
}

/**
 * A tappable row: a circular tinted icon badge on the left, and a title over a muted subtitle on
 * the right.
 */
@Composable
internal fun AboutInfoCard(
    title: String,
    subtitle: String,
    iconResId: Int,
    iconTint: Color,
    iconBackground: Color,
    onClick: () -> Unit,
) {
    // clip comes before background and clickable so both the fill and the touch ripple follow the
    // rounded corners. padding comes after clickable, so the whole card is the tap target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(MaterialTheme.colorScheme.surface)
            .clickable(onClick = onClick)
            .padding(14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape)
                .background(iconBackground),
            contentAlignment = Alignment.Center,
        ) {
            // The icon has no content description; the row's title text carries the meaning.
            Icon(
                painter = painterResource(iconResId),
                contentDescription = null,
                modifier = Modifier.size(21.dp),
                tint = iconTint,
            )
        }
        Spacer(modifier = Modifier.width(12.dp))
        // weight(1f) gives the text column the remaining width after the 40dp badge and 12dp
        // spacer, so long text wraps inside the card.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(3.dp),
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = subtitle,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * Preview with only the required back callback; the update flow needs a real context to do
 * anything.
 */
@Preview(showBackground = true)
@Composable
fun AboutPreview() {
    AboutView(backToSettings = {})
}
