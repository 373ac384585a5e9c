/*
 * Defines the app's light Material 3 colours and AppTheme, which always applies them; the two
 * extensions map default text to onSurface and links to primary.
 */
package com.draveno.www.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val LightColors = lightColorScheme(
    primary = Color(0xFF4D73E6),
    onPrimary = Color.White,
    secondary = Color(0xFF0A825D),
    onSecondary = Color(0xFF1F2A37),
    background = Color(0xFFF7F8FA),
    surface = Color.White,
    onSurface = Color(0xFF1F2A37),
    onSurfaceVariant = Color(0xFF6E737A),
    error = Color(0xFFB22C30),
)

@Composable
fun AppTheme(content: @Composable () -> Unit) {
    // Screens inside AppTheme read these colours through MaterialTheme.colorScheme.
    MaterialTheme(colorScheme = LightColors, content = content)
}

fun ColorScheme.getDefaultTextColor(): Color = onSurface

fun ColorScheme.getLink(): Color = primary
