/*
 * Shows a short toast with the given message, using the passed activity as context or, when it is
 * null, the application context.
 */
package com.draveno.www.ui.viewModel

import android.app.Activity
import android.widget.Toast
import com.draveno.www.App

internal class ShowLoginToastAction(
    private val act: Activity?,
    private val message: String,
) : () -> Unit {
    override fun invoke() {
        Toast.makeText(
            act ?: App.get().applicationContext,
            message,
            Toast.LENGTH_SHORT,
        ).show()
    }
}
