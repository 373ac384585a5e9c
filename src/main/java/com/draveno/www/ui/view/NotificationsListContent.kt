/*
 * Returns a LazyListScope lambda that adds two keyed rows: the notification status text and a
 * button that leads to settings. The caller supplies the colour and whether access is granted.
 */
package com.draveno.www.ui.view

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.draveno.www.R

/** The notifications screen's rows: the permission's status in its colour, and the way to the app's settings. */
fun notificationsListContent(statusColor: Color, access: Boolean, onClick: () -> Unit): LazyListScope.() -> Unit = {
    item(key = "status") {
        // access picks the allowed or blocked text; the colour comes from the caller and is not
        // derived from access here.
        Text(
            text = stringResource(if (access) R.string.notifications_allowed else R.string.notifications_blocked),
            color = statusColor,
            fontWeight = FontWeight.SemiBold,
        )
    }
    item(key = "settings") {
        // The caller's onClick decides where the button leads.
        Button(onClick = onClick, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.open_settings)) }
    }
}
