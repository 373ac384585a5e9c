/*
 * Shows a logo centered over the screen that grows linearly from 60dp to 100dp over one second.
 * DravenoLogoView keeps a remembered scale and a visibility flag, and a one-time effect animates the
 * scale. Each frame's new value recomposes the image with a new size. MainScreen stacks an empty
 * full-screen column under the logo inside a Box.
 */
package unnamed

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.draveno.www.R

@Composable
fun DravenoLogoView() {
    // False keeps the image fully transparent until the animation's frame callback sets it.
    var animationEnded by remember { mutableStateOf(false) }
    // Scale factor multiplied by 100dp, so 0.6 starts the logo at 60dp.
    val logoSize = remember { Animatable(0.6f) }

    // Keyed on Unit, so the animation starts once on entering composition and is cancelled if the
    // composable leaves.
    LaunchedEffect(Unit) {
        // The block runs on every animation frame
        logoSize.animateTo(1f, tween(1000, easing = LinearEasing)) {
            // The flag becomes true at the first frame, and later writes leave it unchanged.
            animationEnded = true
        }
    }

    val painter: Painter = painterResource(R.drawable.ic_black512)

    // zIndex 1 draws this box above its siblings in the parent Box, such as MainScreen's column.
    Box(
        Modifier
            .fillMaxSize()
            .zIndex(1f),
        contentAlignment = Alignment.Center
    ) {
        // Reading logoSize.value recomposes the image each frame. With linear easing, at 500 ms
        // the scale is 0.8, giving 80dp.
        Image(
            painter,
            contentDescription = "Logo",
            modifier = Modifier
                .size(100.dp * logoSize.value)
                .alpha(if (animationEnded) 1f else 0f)
        )
    }
}

@Composable
fun MainScreen() {
    Box(
        Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // Declared before the logo, so the logo is drawn over it.
        Column(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Add the rest of your app UI here
        }

        // Display the logo on top of the app
        DravenoLogoView()
    }
}
