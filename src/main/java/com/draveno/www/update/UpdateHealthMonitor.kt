/*
 * Watches the Notifier state flow and turns login transitions into an update check that raises or
 * clears a local health warning. start launches a collector in the caller's scope that skips
 * repeated states, runs checkAfterLogin on Running, and clears the warning on NeedsLogin or
 * NoState. checkAfterLogin runs UpdateChecker.check under a mutex, so overlapping checks run one
 * after another. It then sets a medium-severity warning on Available, clears it on UpToDate and
 * only logs on Failed. Setting and clearing both use UPDATE_AVAILABLE_WARNABLE_CODE, so that code
 * is what ties a clear to its warning.
 */
package com.draveno.www.update

import android.content.Context
import com.draveno.www.R
import com.draveno.www.ui.model.Health
import com.draveno.www.ui.model.Ipn
import com.draveno.www.ui.notifier.Notifier
import com.draveno.www.util.TSLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object UpdateHealthMonitor {
    private const val TAG = "UpdateHealthMonitor"
    const val UPDATE_AVAILABLE_WARNABLE_CODE = "draveno-client-update-available"

    /**
     * Held for the whole check so two Running transitions cannot interleave their set and clear
     * calls.
     */
    private val checkMutex = Mutex()

    fun start(context: Context, scope: CoroutineScope) {
        // The application context is kept because the collector can outlive the caller's context.
        val appContext = context.applicationContext
        scope.launch {
            // Local to this collector, so each start call tracks its own previous state; null lets
            // the first emission always pass.
            var lastState: Ipn.State? = null
            Notifier.state.collect { state ->
                if (state == lastState) return@collect
                lastState = state
                when (state) {
                    Ipn.State.Running -> checkAfterLogin(appContext)
                    Ipn.State.NeedsLogin,
                    Ipn.State.NoState -> Notifier.clearLocalHealthWarning(UPDATE_AVAILABLE_WARNABLE_CODE)
                    else -> Unit
                }
            }
        }
    }

    suspend fun checkAfterLogin(context: Context) {
        checkMutex.withLock {
            TSLog.d(TAG, "莉娜-登录后更新检查：开始检查")
            when (val result = UpdateChecker.check(context)) {
                is UpdateCheckResult.Available -> {
                    TSLog.d(TAG, "莉娜-登录后更新检查：发现新版本 ${result.plan.update.latestVersionName}")
                    Notifier.setLocalHealthWarning(updateAvailableWarning(context, result.plan))
                }

                is UpdateCheckResult.UpToDate -> {
                    TSLog.d(TAG, "莉娜-登录后更新检查：当前已是最新版本")
                    Notifier.clearLocalHealthWarning(UPDATE_AVAILABLE_WARNABLE_CODE)
                }

                is UpdateCheckResult.Failed -> {
                    TSLog.e(TAG, "莉娜-登录后更新检查：检查失败 ${result.message}")
                }
            }
        }
    }

    private fun updateAvailableWarning(
        context: Context,
        plan: UpdatePlan,
    ): Health.UnhealthyState {
        val currentVersion =
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
                ?: context.getString(R.string.placeholder)
        val latestVersion =
            plan.update.latestVersionName
                ?: plan.update.latestVersionCode?.toString()
                ?: context.getString(R.string.placeholder)
        return Health.UnhealthyState(
            code = UPDATE_AVAILABLE_WARNABLE_CODE,
            severity = Health.Severity.medium,
            title = context.getString(R.string.health_update_available_title),
            text =
                context.getString(
                    R.string.health_update_available_text,
                    currentVersion,
                    latestVersion,
                ),
            args =
                mapOf(
                    "current" to currentVersion,
                    "latest" to latestVersion,
                ),
            impactsConnectivity = false,
        )
    }
}
