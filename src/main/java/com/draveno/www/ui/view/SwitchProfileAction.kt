/*
 * Click handler for another account's card, which passes SwitchProfileResultHandler to
 * switchProfile to finish the flow.
 */
package com.draveno.www.ui.view

import androidx.compose.runtime.MutableState
import com.draveno.www.ui.model.IpnLocal
import com.draveno.www.ui.viewModel.UserSwitcherViewModel

/** 切换到指定用户的账号，并设置 nextUserId 供 UI 展示切换中状态 */
internal class SwitchProfileAction(
  private val nextUserId: MutableState<String?>,
  private val user: IpnLocal.LoginProfile,
  private val viewModel: UserSwitcherViewModel,
  private val nav: UserSwitcherNav,
) : () -> Unit {
  override fun invoke() {
    // Set before the switch request so the card reads as switching while the request runs.
    nextUserId.value = user.ID
    viewModel.switchProfile(user, SwitchProfileResultHandler(viewModel, nextUserId, nav))
  }
}
