/*
 * Renders a settings sub-screen: a header whose back action calls backToSettings, then a row with
 * a tinted icon, a divider and a description text. ManagedByViewPreview calls ManagedByView with a
 * no-op back callback and a model it constructs directly, so the preview does not need a
 * ViewModelStoreOwner to supply one.
 */
package com.draveno.www.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.draveno.www.R
import com.draveno.www.ui.viewModel.IpnViewModel

@Composable fun ManagedByViewPreview() {
    val model: IpnViewModel = IpnViewModel()
    ManagedByView({}, model)
}


@Composable
fun ManagedByView(backToSettings: () -> Unit, model: IpnViewModel = viewModel()) {
    // Scaffold's innerPadding is applied first so the content clears the top bar, and a 20dp start
    // inset is then added on top of it.
    Scaffold(
        topBar = { Header(R.string.managed_by, onBack = backToSettings) },
        content = { innerPadding ->
            Column(
              modifier = Modifier
                  .padding(innerPadding)
                  .padding(start = 20.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The onSecondary tint recolors the drawable to match the theme, and the null
                    // contentDescription makes accessibility services treat the icon as
                    // decorative.
                    Image(
                      colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onSecondary),
                      painter = painterResource(id = R.drawable.domain),
                      contentDescription = null,
                      modifier = Modifier.padding(end = 30.dp).height(24.dp).width(24.dp)
                    )
                }
                HorizontalDividerList()
                Spacer(modifier = Modifier.height(16.dp))
                Row {
                    Text(text = stringResource(R.string.managed_by_description), style=MaterialTheme.typography.labelMedium)
                }
            }
        }
    )
}
