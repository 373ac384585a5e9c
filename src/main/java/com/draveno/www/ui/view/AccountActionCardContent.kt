/*
 * Fills a row with three quick-login buttons for WeChat, Alipay and another method. Each button
 * gets a fresh action object built from the same context and view model. The first two use fixed
 * ARGB colours, and the last follows the theme's primary colour.
 */
package com.draveno.www.ui.view

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.draveno.www.R
import com.draveno.www.ui.viewModel.UserSwitcherViewModel

/** 快捷登录卡片内容：微信 / 支付宝 / 其他方式 */
internal class AccountActionCardContent(
  private val context: Context,
  private val viewModel: UserSwitcherViewModel,
) {
  @Composable
  fun RowScope.invoke() {
    // The WeChat and Alipay actions pass newLogin false to addProfile, while the third button
    // leaves newLogin at its default.
    AccountMiniButton(
      text = stringResource(R.string.account_login_wechat),
      accentColor = Color(0xFF1AAD19),
      onClick = WechatLoginAction(context, viewModel),
    )
    AccountMiniButton(
      text = stringResource(R.string.account_login_alipay),
      accentColor = Color(0xFF1677FF),
      onClick = AlipayLoginAction(context, viewModel),
    )
    AccountMiniButton(
      text = stringResource(R.string.account_login_other),
      accentColor = MaterialTheme.colorScheme.primary,
      onClick = AddProfileAction(viewModel),
    )
  }
}
