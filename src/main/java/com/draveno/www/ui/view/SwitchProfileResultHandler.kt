/*
 * Finishes a profile switch. On failure it shows the LOGOUT_FAILED dialog, and on success it
 * navigates home.
 */
package com.draveno.www.ui.view

import androidx.compose.runtime.MutableState
import com.draveno.www.ui.util.set
import com.draveno.www.ui.viewModel.UserSwitcherViewModel

/** 切换账号 switchProfile 的 onResult：失败提示，成功则导航 */
internal class SwitchProfileResultHandler(
  private val viewModel: UserSwitcherViewModel,
  private val nextUserId: MutableState<String?>,
  private val nav: UserSwitcherNav,
) : (Result<Any?>) -> Unit {
  override fun invoke(result: Result<Any?>) {
    if (result.isFailure) {
      viewModel.errorDialog.set(ErrorDialogType.LOGOUT_FAILED)
      // Clearing nextUserId takes the row out of its switching label, so the user can tap it
      // again.
      nextUserId.value = null
    } else {
      nav.onNavigateHome()
    }
  }
}
