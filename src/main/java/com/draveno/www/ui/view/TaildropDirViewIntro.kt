package com.draveno.www.ui.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.draveno.www.R

/** The directory-access screen's intro: whether access is granted, in the status colour. */
internal fun TaildropDirViewIntro(statusColor: Long, granted: Boolean): @Composable LazyItemScope.() -> Unit = {
    Text(
        text = stringResource(if (granted) R.string.dir_access_granted else R.string.dir_access_missing),
        color = Color(statusColor),
        fontWeight = FontWeight.SemiBold,
    )
}
