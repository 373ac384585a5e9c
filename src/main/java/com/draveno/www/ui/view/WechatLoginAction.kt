/*
 * Click handler for WeChat login, which lets WechatLoginResultHandler continue once addProfile is
 * called with newLogin false.
 */
package com.draveno.www.ui.view

import android.app.Activity
import android.content.Context
import com.draveno.www.ui.viewModel.UserSwitcherViewModel

/** 微信登录：校验后 addProfile，失败在 onResult 中提示 */
internal class WechatLoginAction(
  private val context: Context,
  private val viewModel: UserSwitcherViewModel,
) : () -> Unit {
  override fun invoke() {
    // A context that is not an Activity becomes null here, and the check receives that null.
    val activity = context as? Activity
    // If the view model refuses to start, no profile is added and nothing is shown.
    if (!viewModel.canStartWechatLogin(activity)) return
    viewModel.addProfile(
      newLogin = false,
      onResult = WechatLoginResultHandler(viewModel, activity),
    )
  }
}
