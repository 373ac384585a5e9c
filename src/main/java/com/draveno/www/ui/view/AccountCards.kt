/*
 * Building blocks of the account switcher: a navigation holder, a row state, an outlined action
 * button and a tappable profile card.
 */
package com.draveno.www.ui.view

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Navigation callbacks of the account switcher. */
data class UserSwitcherNav(val onNavigateHome: () -> Unit)

/** What an account row is doing: nothing, or switching to its profile. */
enum class UserActionState {
    NONE,
    SWITCHING,
}

/**
 * As a RowScope extension it can use weight(1f), so buttons placed side by side split the row's
 * width equally.
 */
@Composable
fun RowScope.AccountMiniButton(text: String, accentColor: Color, onClick: () -> Unit) {
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier.weight(1f),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = accentColor),
    ) {
        Text(text, style = MaterialTheme.typography.labelMedium)
    }
}

/** One account: its name and what a tap does; a locked card ignores taps. */
@Composable
fun AccountProfileCard(primaryLabel: String, secondaryLabel: String, locked: Boolean, onClick: () -> Unit) {
    // With enabled false the card looks the same but ignores taps, so a locked card cannot start
    // an action.
    Card(Modifier.fillMaxWidth().clickable(enabled = !locked, onClick = onClick)) {
        Column(Modifier.padding(16.dp)) {
            Text(primaryLabel, fontWeight = FontWeight.SemiBold)
            // The second label uses the muted variant colour to set it below the primary one.
            Text(secondaryLabel, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
