/*
 * Continues the Alipay flow after addProfile. On success it passes the activity, which may be
 * null, to alipayLoginAction, and on failure it shows ADD_PROFILE_FAILED.
 */
package com.draveno.www.ui.view

import android.app.Activity
import com.draveno.www.ui.util.set
import com.draveno.www.ui.viewModel.UserSwitcherViewModel

/** 支付宝登录 addProfile 的 onResult：成功则启动支付宝登录，失败提示 */
internal class AlipayLoginResultHandler(
  private val viewModel: UserSwitcherViewModel,
  private val activity: Activity?,
) : (Result<Any?>) -> Unit {
  override fun invoke(result: Result<Any?>) {
    if (result.isSuccess) {
      viewModel.alipayLoginAction(activity)
    } else {
      viewModel.errorDialog.set(ErrorDialogType.ADD_PROFILE_FAILED)
    }
  }
}
