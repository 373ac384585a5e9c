package com.draveno.www.ui.viewModel

import com.draveno.www.ui.util.set
import com.draveno.www.util.TSLog
import kotlinx.coroutines.flow.MutableStateFlow

/** Asks the engine for a bug report ID when created; the screen shows it for copying. */
class BugReportViewModel : IpnViewModel() {
    val bugReportID = MutableStateFlow("")

    init {
        client.bugReportId { result ->
            result.onSuccess { bugReportID.set(it) }
            result.onFailure { TSLog.e(TAG, "bugReportId failed: ${it.message}") }
        }
    }
}
