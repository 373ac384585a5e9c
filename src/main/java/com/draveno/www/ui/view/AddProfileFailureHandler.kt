/*
 * Result callback for addProfile that reacts only to failure, by showing ADD_PROFILE_FAILED. A
 * success leaves the view model's state untouched.
 */
package com.draveno.www.ui.view

import com.draveno.www.ui.util.set
import com.draveno.www.ui.viewModel.UserSwitcherViewModel

/** 添加账号 addProfile 失败时的回调：显示「添加账号失败」提示 */
internal class AddProfileFailureHandler(private val viewModel: UserSwitcherViewModel) :
  (Result<Any?>) -> Unit {
  override fun invoke(result: Result<Any?>) {
    if (result.isFailure) {
      viewModel.errorDialog.set(ErrorDialogType.ADD_PROFILE_FAILED)
    }
  }
}
