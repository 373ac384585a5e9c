/*
 * Holds a string resource id and format arguments, and resolves them through stringResource only
 * when getString runs during composition.
 */
package com.draveno.www.ui.util

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.draveno.www.R

class ComposableStringFormatter(
    @StringRes val stringRes: Int = R.string.template,
    private vararg val params: Any,
) {
    /**
     * Passes the raw string as the single format argument of R.string.template.
     */
    constructor(string: String) : this(R.string.template, string)

    @Composable
    fun getString() = stringResource(stringRes, *params)
}
