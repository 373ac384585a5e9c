/*
 * Loads an app's application icon through the view model's package manager and draws it as a 42dp
 * image clipped to 9dp rounded corners.
 */
package com.draveno.www.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toBitmap
import com.draveno.www.ui.util.InstalledApp
import com.draveno.www.ui.viewModel.SplitTunnelAppPickerViewModel

internal class AppIconImage(
    private val model: SplitTunnelAppPickerViewModel,
    private val app: InstalledApp
) {
    @Composable
    fun invoke() {
        // The package must still be installed: getApplicationIcon throws NameNotFoundException for
        // an unknown package name.
        val icon = model.installedAppsManager.packageManager.getApplicationIcon(app.packageName)
        // toBitmap rasterizes the drawable at its intrinsic size, and the Modifier then sizes it.
        // A null contentDescription leaves the image unlabelled for accessibility.
        Image(
            bitmap = icon.toBitmap().asImageBitmap(),
            contentDescription = null,
            modifier = Modifier.size(42.dp).clip(RoundedCornerShape(9.dp))
        )
    }
}
