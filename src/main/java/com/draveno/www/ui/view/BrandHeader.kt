/*
 * Draws a centered brand block: an icon above a title, with a short version label beside the
 * title. BrandHeader stacks the image and BrandTitleWithVersion in a spaced column.
 * BrandTitleWithVersion uses a custom Layout that measures both texts and places them by hand, so
 * only the title is centered and the version label hangs off its right edge.
 */
package com.draveno.www.ui.view

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.draveno.www.R
import com.draveno.www.ui.util.AppVersion
import kotlin.math.max

@Composable
fun BrandHeader(
    title: String,
    modifier: Modifier = Modifier,
    @DrawableRes iconRes: Int = R.drawable.icblack_192,
    iconSize: Dp = 84.dp
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(iconRes),
            contentDescription = "Logo",
            modifier = Modifier.size(iconSize)
        )
        BrandTitleWithVersion(title = title)
    }
}

@Composable
fun BrandTitleWithVersion(
    title: String,
    modifier: Modifier = Modifier,
    titleStyle: TextStyle = MaterialTheme.typography.headlineSmall.copy(letterSpacing = 1.sp),
    titleFontWeight: FontWeight = FontWeight.SemiBold,
    versionGap: Dp = 8.dp
) {
    val versionText = AppVersion.Short()

    Layout(
        content = {
            // Main title
            Text(
                text = title,
                style = titleStyle,
                fontWeight = titleFontWeight,
                color = MaterialTheme.colorScheme.onSurface
            )
            // Version label
            Text(
                text = versionText,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.65f)
            )
        },
        modifier = modifier.fillMaxWidth()
    ) { measurables, constraints ->
        val childConstraints = constraints.copy(minWidth = 0, minHeight = 0)

        // Children are read by index, so the order of the two Text calls in content matters: index
        // 0 is the title and index 1 is the version. Zeroing the min constraints lets each text
        // measure at its own size.
        val titlePlaceable = measurables[0].measure(childConstraints)
        val versionPlaceable = measurables[1].measure(childConstraints)

        val gapPx = versionGap.roundToPx()
        // The row takes the full max width, so the title is centered within the parent rather than
        // within the text.
        val totalWidth  = constraints.maxWidth
        val totalHeight = max(titlePlaceable.height, versionPlaceable.height)

        // The title stays centered; the version sits to its right, aligned to the bottom.
        val titleX = ((totalWidth - titlePlaceable.width) / 2).coerceAtLeast(0)
        // Example: with a 40 px title and a 16 px version, totalHeight is 40, the title sits at y
        // 0 and the version at y 24, so their bottoms line up.
        val titleY = (totalHeight - titlePlaceable.height) / 2

        // Example: with a width of 400, a title 200 wide and an 8 px gap, titleX is 100 and the
        // version starts at 308.
        val versionX = titleX + titlePlaceable.width + gapPx
        val versionY = totalHeight - versionPlaceable.height

        layout(totalWidth, totalHeight) {
            // placeRelative mirrors x in right-to-left layouts, so the version appears on the
            // title's left there.
            titlePlaceable.placeRelative(titleX, titleY)
            versionPlaceable.placeRelative(versionX, versionY)
        }
    }
}
