/*
 * Shows a screen about choosing a Mullvad exit node, with a header whose back action calls
 * nav.onNavigateBackToExitNodes. Below two plain texts it builds an annotated string in which only
 * the middle phrase is a clickable URL link, which is opened through the platform URI handler.
 */
package com.draveno.www.ui.view

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp
import com.draveno.www.R
import com.draveno.www.ui.viewModel.ExitNodePickerNav

@Composable
fun MullvadInfoView(nav: ExitNodePickerNav)  = Scaffold(
    topBar = { Header(R.string.choose_mullvad_exit_node, onBack = nav.onNavigateBackToExitNodes) },
    content = { innerPadding ->
      Column(modifier = Modifier.padding(innerPadding).padding(start = 20.dp)) {
          Text(
                  text = stringResource(R.string.mullvad_info),
                  style = MaterialTheme.typography.labelMedium,
                  modifier = Modifier.padding(bottom = 24.dp, end = 18.dp)
          )
          Text(text = stringResource(R.string.what_is_mullvad), style = MaterialTheme.typography.bodyLarge, modifier = Modifier.padding(bottom = 8.dp))
          // The link listener runs later on a tap, outside composition, so the handler and color
          // are read here and captured rather than looked up inside the listener.
          val uriHandler = LocalUriHandler.current
          val linkColor = MaterialTheme.colorScheme.primary
          val annotatedString = buildAnnotatedString {
              append(stringResource(R.string.mullvad_info2_pre))

              // Only text appended inside this block carries the link annotation, so the leading
              // text and the trailing character stay unlinked. The pressed style keeps the same
              // color and bold weight and adds a background of linkColor at 10% alpha.
              withLink(
                      LinkAnnotation.Url(
                              url = stringResource(R.string.mullvad_url),
                              styles =
                                      TextLinkStyles(
                                              style = SpanStyle(color = linkColor, fontWeight = FontWeight.Bold),
                                              pressedStyle = SpanStyle(color = linkColor, background = linkColor.copy(alpha = 0.1f), fontWeight = FontWeight.Bold)
                                      ),
                              linkInteractionListener = { uriHandler.openUri((it as LinkAnnotation.Url).url) }
                      )
              ) {
                  append(stringResource(R.string.learn_about_mullvad))
                  // The space sits inside the link, so the gap before the trailing character is
                  // also tappable.
                  append(" ")
              }
              // The character is appended after the link block closes, so it is shown next to the
              // link without being part of the tappable span.
              append(Char(0x2197))
          }
          Text(text = annotatedString, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.padding(bottom = 32.dp))
      }
    }
)
