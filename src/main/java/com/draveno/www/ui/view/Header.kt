/*
 * Top bar and divider for the screens: Header shows a string-resource title and draws the back
 * arrow only when onBack is given, and HorizontalDividerList draws a full-width divider with
 * spacing.
 */
package com.draveno.www.ui.view

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.draveno.www.R

/** The screens' top bar: a title and, when a back callback is given, a back arrow. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun Header(
    title: Int,
    onBack: (() -> Unit)? = null,
) {
    // TopAppBar is experimental in Material 3, hence the opt-in on Header.
    TopAppBar(
        title = { Text(stringResource(title)) },
        navigationIcon = {
            if (onBack != null) {
                IconButton(onClick = onBack) {
                    // The auto-mirrored arrow flips in right-to-left layouts, and the back string
                    // labels it for screen readers.
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back))
                }
            }
        },
    )
}

@Composable
fun HorizontalDividerList() {
    // Adds 8 dp above and below the line.
    HorizontalDivider(Modifier.fillMaxWidth().padding(vertical = 8.dp))
}
