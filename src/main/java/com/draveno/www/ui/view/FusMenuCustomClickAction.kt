/*
 * Runs the custom-item callback, then hides the header menu by setting the view model's
 * showHeaderMenu to false.
 */
package com.draveno.www.ui.view

import com.draveno.www.ui.util.set
import com.draveno.www.ui.viewModel.UserSwitcherViewModel

/** 自定义项：调用回调并关闭头部菜单 */
internal class FusMenuCustomClickAction(
  private val onCustomClick: () -> Unit,
  private val viewModel: UserSwitcherViewModel,
) : () -> Unit {
  override fun invoke() {
    onCustomClick()
    viewModel.showHeaderMenu.set(false)
  }
}
