/*
 * Represents an update check's outcome: current version details, an available UpdatePlan, or a
 * failure message.
 */
package com.draveno.www.update

sealed class UpdateCheckResult {
    data class UpToDate(val currentVersionName: String, val currentVersionCode: Int) : UpdateCheckResult()
    data class Available(val plan: UpdatePlan) : UpdateCheckResult()
    data class Failed(val message: String) : UpdateCheckResult()
}
