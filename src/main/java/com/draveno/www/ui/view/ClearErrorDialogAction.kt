/*
 * Dismisses the error dialog by setting the view model's errorDialog state to null.
 */
package com.draveno.www.ui.view

import com.draveno.www.ui.util.set
import com.draveno.www.ui.viewModel.UserSwitcherViewModel

/** 关闭错误提示对话框 */
internal class ClearErrorDialogAction(private val viewModel: UserSwitcherViewModel) : () -> Unit {
  override fun invoke() {
    viewModel.errorDialog.set(null)
  }
}
