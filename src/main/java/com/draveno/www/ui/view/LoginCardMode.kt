/*
 * Declares three module-internal modes; ordinals follow declaration order.
 */
package com.draveno.www.ui.view

internal enum class LoginCardMode {
    Default,
    AuthKey,
    CustomControl,
}
