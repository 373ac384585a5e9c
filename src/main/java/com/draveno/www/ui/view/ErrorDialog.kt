/*
 * Lists the errors the switcher reports and a dialog that shows them; the OK button and a dismiss
 * request both call onDismiss.
 */
package com.draveno.www.ui.view

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/** The errors that the account switcher shows in a dialog. */
enum class ErrorDialogType {
    ADD_PROFILE_FAILED,
    LOGOUT_FAILED,
}

/**
 * title is a string resource ID, while message is ready text.
 */
@Composable
fun ErrorDialog(title: Int, message: String, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(android.R.string.ok)) } },
        title = { Text(stringResource(title)) },
        text = { Text(message) },
    )
}
