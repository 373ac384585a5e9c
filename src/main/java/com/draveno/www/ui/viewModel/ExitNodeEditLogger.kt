/*
 * After a prefs edit finishes, stops the loading indicator whether the edit succeeded or failed,
 * then logs the whole result at debug level.
 */
package com.draveno.www.ui.viewModel

import com.draveno.www.ui.model.Ipn
import com.draveno.www.ui.util.LoadingIndicator
import com.draveno.www.util.TSLog

internal object ExitNodeEditLogger : (Result<Ipn.Prefs>) -> Unit {
    override fun invoke(result: Result<Ipn.Prefs>) {
        LoadingIndicator.stop()
        TSLog.d("RunExitNodeViewModel", "Edited prefs: $result")
    }
}
