/*
 * Fills a lazy list with the directory-access screen: an intro row built from the status color and
 * grant flag, a card showing the current path, and a button that opens the directory picker. The
 * class is itself a function on LazyListScope, so a LazyColumn can take an instance directly as
 * its content. Fixed string keys keep each row's identity stable across recompositions.
 */
package com.draveno.www.ui.view

import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.draveno.www.R

internal class TaildropDirViewLazyContent(private val statusColor: Long, private val granted: Boolean, private val displayPath: String, private val openDirectoryLauncher: ActivityResultLauncher<Uri?>) :
    (LazyListScope) -> Unit {
  override fun invoke(lazyColumn: LazyListScope) = lazyColumn.run {
    // The intro content is a separate object that receives statusColor and granted unchanged.
    item(key = "intro", content = TaildropDirViewIntro(statusColor, granted))
    item("path") {
      Box(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(MaterialTheme.colorScheme.surface).padding(16.dp),
        contentAlignment = Alignment.TopStart,
      ) {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
          Text(text = stringResource(id = R.string.dir_access), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
          // Long paths are cut with an ellipsis after two lines, which keeps the card's height
          // bounded.
          Text(
            text = displayPath,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = MaterialTheme.typography.bodySmall,
          )
        }
      }
    }
    // Launching with null gives the picker no starting location, and the chosen result goes to the
    // launcher's own callback rather than back to this class.
    item("action") {
      Button(
        onClick = { openDirectoryLauncher.launch(null) },
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        content = { Text(stringResource(R.string.dir_access)) },
      )
    }
  }
}
