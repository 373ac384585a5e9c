/*
 * Leaves newLogin unset so the view model's default applies, and reports failures through
 * AddProfileFailureHandler.
 */
package com.draveno.www.ui.view

import com.draveno.www.ui.viewModel.UserSwitcherViewModel

/** 使用其他方式登录：以默认 newLogin 调用 addProfile */
internal class AddProfileAction(private val viewModel: UserSwitcherViewModel) : () -> Unit {
  override fun invoke() {
    viewModel.addProfile(onResult = AddProfileFailureHandler(viewModel))
  }
}
