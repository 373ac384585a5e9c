/*
 * Shows an app-wide loading overlay driven by one shared boolean flow. Any caller flips the flag
 * with start and stop. Wrap, placed around screen content, collects the flag; while it is true,
 * Wrap lays a dimmed, click-absorbing layer over the content and, after 300 ms, shows the card
 * drawn by View in the centre. View can also be used on its own with custom text and styles.
 */
package com.draveno.www.ui.util

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.draveno.www.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow

object LoadingIndicator {

    /**
     * One flag is shared by every Wrap. It is a boolean rather than a count, so a single stop
     * clears it however many start calls came before.
     */
    private val loading = MutableStateFlow(false)

    /**
     * Every composed Wrap that collects the flag recomposes and shows the overlay.
     */
    fun start() {
        loading.value = true
    }

    fun stop() {
        loading.value = false
    }

    @Composable
    fun Wrap(
        content: @Composable () -> Unit
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // Content is emitted first, so the overlay declared after it is drawn on top in the
            // Box's z-order.
            content()

            // collectAsState makes Wrap recompose whenever start or stop changes the flag.
            val isLoading = loading.collectAsState().value

            if (isLoading) {
                // Dimmed overlay that swallows clicks to the content underneath
                Box(
                    modifier = Modifier
                        .clickable(onClick = {})
                        .matchParentSize()
                        .background(
                            Color.Black.copy(alpha = 0.18f)
                        )
                )

                // The spinner only shows up after a short delay
                val showSpinner = produceState(initialValue = false) {
                    // This state exists only while isLoading is true, so each loading episode
                    // starts again at false. If stop comes within 300 ms, the state is dropped
                    // before the delay ends and the card never appears, though the dim layer still
                    // shows briefly.
                    delay(300)
                    value = true
                }.value

                if (showSpinner) {
                    // Aligned in the outer fill-size Box, so the card is centred over the whole
                    // wrapped area. Default arguments give the default loading title and no
                    // subtitle.
                    View(
                        modifier = Modifier.align(Alignment.Center)
                    )
                }
            }
        }
    }

    /**
     * Default parameter values are read from resources and the theme when the function is
     * composed.
     */
    @Composable
    fun View(
        modifier: Modifier = Modifier,
        title: String = stringResource(R.string.loading_default_title),
        subtitle: String = "",
        appTitleStyle: TextStyle = MaterialTheme.typography.headlineSmall.copy(
            letterSpacing = 1.sp
        ),
        titleStyle: TextStyle = MaterialTheme.typography.bodyLarge,
        subtitleStyle: TextStyle = MaterialTheme.typography.bodySmall
    ) {

        val infinite = rememberInfiniteTransition(label = "loading")

        // The scale runs from 0.92 to 1.06 over 900 ms and then back again, so one full pulse
        // takes 1800 ms.
        val logoScale by infinite.animateFloat(
            initialValue = 0.92f,
            targetValue = 1.06f,
            animationSpec = infiniteRepeatable(
                animation = tween(
                    durationMillis = 900,
                    easing = FastOutSlowInEasing
                ),
                repeatMode = RepeatMode.Reverse
            ),
            label = "logoScale"
        )

        // Clip comes before background so the fill is rounded. Padding comes after background so
        // the inner space is also coloured.
        Column(
            modifier = modifier
                .widthIn(max = 360.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(MaterialTheme.colorScheme.surface)
                .padding(horizontal = 36.dp, vertical = 30.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The 112 dp box holds the 94 dp ring with the 48 dp logo centred inside it. At the
            // 1.06 peak the logo is about 50.9 dp, still well inside the ring.
            Box(
                modifier = Modifier.size(112.dp),
                contentAlignment = Alignment.Center
            ) {
                // No progress value is passed, so the ring spins indefinitely.
                CircularProgressIndicator(
                    modifier = Modifier.size(94.dp),
                    strokeWidth = 7.dp,
                    color = Color(0xFF4B70CC),
                    trackColor = Color(0xFFDCE4F8)
                )
                Image(
                    painter = painterResource(id = R.drawable.ic_black512),
                    contentDescription = null,
                    modifier = Modifier
                        .size(48.dp)
                        .scale(logoScale)
                )
            }

            Spacer(modifier = Modifier.height(18.dp))

            Text(
                text = stringResource(R.string.intro_app_title),
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.SemiBold,
                style = appTitleStyle
            )

            Spacer(modifier = Modifier.height(8.dp))

            Text(
                text = title,
                fontWeight = FontWeight.SemiBold,
                style = titleStyle
            )

            // isNotBlank also hides a subtitle made only of whitespace, along with its 4 dp
            // spacer.
            if (subtitle.isNotBlank()) {
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = subtitle,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = subtitleStyle
                )
            }
        }
    }
}
