/*
 * Shows whether the post-notifications permission is granted by finding that permission's entry in
 * Permissions.withGrantedStatus by its title resource. The result sets a status color, and both
 * go, with the settings callback, into the list content built by notificationsListContent.
 */
package com.draveno.www.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.draveno.www.R
import com.draveno.www.ui.model.Permissions

@Composable
fun NotificationsView(backToPermissionsView: () -> Unit, openApplicationSettings: () -> Unit) {
    // Treated as not granted when the permission is missing from the list
    val granted = Permissions.withGrantedStatus.firstOrNull {
        // Only the first entry with this title resource counts.
        it.first.title == R.string.permission_post_notifications
    }?.second ?: false
    val statusColor = if (granted) {
        // This color is fixed, while the denied case follows the theme.
        Color(0xFF0A825D)
    } else {
        MaterialTheme.colorScheme.error
    }
    Scaffold(topBar = {
        Header(R.string.permission_post_notifications, onBack = backToPermissionsView)
    }) { paddingValues ->
        val content = remember(statusColor, granted, openApplicationSettings) {
            // Keyed on all three inputs, so the list content is rebuilt only when the status, its
            // color or the callback changes.
            notificationsListContent(
                statusColor = statusColor,
                access = granted,
                onClick = openApplicationSettings)
        }
        // The background comes before the Scaffold padding, so it fills the whole area behind the
        // inset content.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .padding(paddingValues),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = content,
        )
    }
}
