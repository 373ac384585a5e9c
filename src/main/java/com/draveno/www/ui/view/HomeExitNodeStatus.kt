/*
 * Holds the title, subtitle and color shown for an exit node's status on the home screen.
 */
package com.draveno.www.ui.view

import androidx.compose.ui.graphics.Color

private data class HomeExitNodeStatus(
    val title: String,
    val subtitle: String,
    val color: Color,
)
