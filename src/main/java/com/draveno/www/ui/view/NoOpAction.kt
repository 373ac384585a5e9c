/*
 * A single stateless click handler that does nothing when invoked.
 */
package com.draveno.www.ui.view

/** 当前账号卡片点击：空操作 */
internal object NoOpAction : () -> Unit {
  override fun invoke() = Unit
}
