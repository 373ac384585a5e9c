/*
 * Describes one quick-control item on the home screen.
 */
package com.draveno.www.ui.view

import androidx.compose.ui.graphics.Color

/**
 * The checked value and both handlers default to null, so an item can be built with no toggle
 * state or actions.
 */
private data class HomeQuickControlItem(
    val title: String,
    val status: String,
    val icon: Int,
    val accentColor: Color,
    val checked: Boolean? = null,
    val enabled: Boolean = true,
    val onClick: (() -> Unit)? = null,
    val onToggle: ((Boolean) -> Unit)? = null,
)
