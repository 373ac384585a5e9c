/*
 * Shows how many packages are selected, worded as included or excluded apps depending on the
 * allowSelected flag.
 */
package com.draveno.www.ui.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.draveno.www.R

internal class SelectedCountText(
    private val allowSelected: State<Boolean>,
    private val selectedPackageNames: State<List<String>>
) {
    @Composable
    fun invoke(itemScope: LazyItemScope) {
        // The list size is the format argument: three names with allowSelected true format
        // count_included_apps with 3, and an empty list formats 0.
        val text = if (allowSelected.value) {
            R.string.count_included_apps
        } else {
            R.string.count_excluded_apps
        }
        Text(
            text = stringResource(text, selectedPackageNames.value.size),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
