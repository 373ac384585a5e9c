/*
 * Shows a value in a Material 3 list item that copies the value to the clipboard when clicked,
 * with a clipboard icon at the end. One interaction source is shared by the focusable and
 * clickable modifiers, so focus and clicks use the same source. Focus changes update remembered
 * state, which tints the background while the item is focused.
 */
package com.draveno.www.ui.util

import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import com.draveno.www.R

@Composable
fun ClipboardValueView(
    value: String,
    title: String? = null,
    subtitle: String? = null,
) {
    // Remembered so the focus flag survives recomposition; only the onFocusChanged callback writes
    // it, and the background reads it.
    val isFocused = remember { mutableStateOf(false) }
    val clipboardManager = LocalClipboardManager.current

    val interactionSource = remember { MutableInteractionSource() }

    val modifier =
        Modifier
            .focusable(interactionSource = interactionSource)
            .onFocusChanged {
                // Each focus change writes this state, which triggers recomposition so the
                // background color below is picked again.
                isFocused.value = it.isFocused
            }
            .clickable(
                interactionSource = interactionSource,
                indication = LocalIndication.current,
            ) {
                // Wraps the raw string in an AnnotatedString with no styling and replaces the
                // current clipboard contents.
                clipboardManager.setText(AnnotatedString(value))
            }
            .background(
                if (isFocused.value) {
                    // The primary color at 12% alpha gives a light focus highlight while keeping
                    // the text readable.
                    MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)
                } else {
                    Color.Transparent
                },
            )

    // A null title or subtitle becomes a null slot lambda, so ListItem leaves out that row instead
    // of drawing empty text.
    ListItem(
        headlineContent = { Text(value, style = MaterialTheme.typography.bodyMedium) },
        modifier = modifier,
        overlineContent =
            title?.let {
                { Text(it, style = MaterialTheme.typography.titleMedium) }
            },
        supportingContent =
            subtitle?.let {
                { Text(it, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(top = 8.dp)) }
            },
        trailingContent = {
            Icon(
                painter = painterResource(id = R.drawable.clipboard),
                contentDescription = stringResource(id = R.string.copy_to_clipboard),
                modifier = Modifier.size(24.dp),
            )
        },
    )
}
