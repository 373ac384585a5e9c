/*
 * Runs the auth-key callback first and only then closes the header menu, so the menu hides after
 * the callback returns.
 */
package com.draveno.www.ui.view

import com.draveno.www.ui.util.set
import com.draveno.www.ui.viewModel.UserSwitcherViewModel

/** 使用 Auth Key 登录：调用回调并关闭头部菜单 */
internal class FusMenuAuthKeyClickAction(
  private val onAuthKeyClick: () -> Unit,
  private val viewModel: UserSwitcherViewModel,
) : () -> Unit {
  override fun invoke() {
    onAuthKeyClick()
    viewModel.showHeaderMenu.set(false)
  }
}
