/*
 * Renders one account row in the lazy profile list. The signed-in profile gets a locked card that
 * ignores clicks, and any other profile gets a card that starts a switch. The current profile is
 * found by comparing IDs with currentUser. The switching label comes from nextUserId, which
 * SwitchProfileAction sets and SwitchProfileResultHandler clears on failure.
 */
package com.draveno.www.ui.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.draveno.www.R
import com.draveno.www.ui.model.IpnLocal
import com.draveno.www.ui.viewModel.UserSwitcherViewModel

/** 单个用户项：当前账号显示为「当前网络」且不可点，其他用户可点切换 */
internal class UserSwitcherItem(
  private val user: IpnLocal.LoginProfile,
  private val nextUserId: MutableState<String?>,
  private val currentUser: State<IpnLocal.LoginProfile?>,
  private val viewModel: UserSwitcherViewModel,
  private val nav: UserSwitcherNav,
) {
  @Composable
  fun LazyItemScope.invoke() {
    val isCurrentUser = user.ID == currentUser.value?.ID
    if (isCurrentUser) {
      // Prefers the tailnet display name and falls back to the profile's name when that is missing
      // or blank.
      val displayName =
        user.networkProfile?.tailnetNameForDisplay()?.takeIf { it.isNotBlank() } ?: user.name
      AccountProfileCard(
        primaryLabel = displayName,
        secondaryLabel = stringResource(R.string.account_current_network),
        locked = true,
        onClick = NoOpAction,
      )
    } else {
      // Only the row whose ID matches nextUserId shows SWITCHING. For example, after tapping user
      // B, B's card reads switching while the other cards keep the switch prompt.
      val userActionState =
        if (user.ID == nextUserId.value) UserActionState.SWITCHING else UserActionState.NONE
      val displayName =
        user.networkProfile?.tailnetNameForDisplay()?.takeIf { it.isNotBlank() } ?: user.name
      val statusLabel =
        stringResource(
          when (userActionState) {
            UserActionState.SWITCHING -> R.string.account_switching
            else -> R.string.account_switch_to_profile
          },
        )
      AccountProfileCard(
        primaryLabel = displayName,
        secondaryLabel = statusLabel,
        locked = false,
        onClick = SwitchProfileAction(nextUserId, user, viewModel, nav),
      )
    }
  }
}
