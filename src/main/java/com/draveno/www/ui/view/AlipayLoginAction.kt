/*
 * Click handler for Alipay login, which lets AlipayLoginResultHandler continue once addProfile is
 * called with newLogin false.
 */
package com.draveno.www.ui.view

import android.app.Activity
import android.content.Context
import com.draveno.www.ui.viewModel.UserSwitcherViewModel

/** 支付宝登录：校验后 addProfile，失败在 onResult 中提示 */
internal class AlipayLoginAction(
  private val context: Context,
  private val viewModel: UserSwitcherViewModel,
) : () -> Unit {
  override fun invoke() {
    // A context that is not an Activity becomes null here, and the check receives that null.
    val activity = context as? Activity
    // If the view model refuses to start, no profile is added and nothing is shown.
    if (!viewModel.canStartAlipayLogin(activity)) return
    viewModel.addProfile(
      newLogin = false,
      onResult = AlipayLoginResultHandler(viewModel, activity),
    )
  }
}
