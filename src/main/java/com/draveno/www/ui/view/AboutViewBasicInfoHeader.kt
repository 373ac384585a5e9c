package com.draveno.www.ui.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.draveno.www.R

/** The About screen's first row: the app's logo, name and version. */
@Composable
fun AboutViewBasicInfoHeader() {
    BrandHeader(title = stringResource(R.string.app_name))
}
