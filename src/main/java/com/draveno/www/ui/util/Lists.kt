/*
 * Two composables for settings rows: one boxes any content with list padding, the other shows one
 * line of small, muted text.
 */
package com.draveno.www.ui.util

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** List rows shared by the settings screens. */
object Lists {
    @Composable
    fun MultilineDescription(content: @Composable () -> Unit) {
        // The 16 dp side padding matches InfoItem, so both kinds of row line up; only the vertical
        // padding differs.
        Box(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp)) { content() }
    }

    @Composable
    fun InfoItem(text: String) {
        Text(
            text = text,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        )
    }
}
