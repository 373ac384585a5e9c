package com.draveno.www.ui.view

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.draveno.www.testing.Screen
import com.draveno.www.ui.theme.AppTheme
import com.draveno.www.ui.util.InstalledApp
import com.draveno.www.ui.viewModel.SplitTunnelAppPickerViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplitTunnelTest {
    private val model = SplitTunnelAppPickerViewModel()

    @Test
    fun togglesSelectAppsAndTheModeButtonOpensTheSwitchDialog() {
        val maps = InstalledApp("Maps", "org.example.maps")
        AppSelectionToggle(model, maps).invoke(true)
        AppSelectionToggle(model, maps).invoke(true)
        AppSelectionToggle(model, InstalledApp("Mail", "org.example.mail")).invoke(true)
        assertEquals(listOf("org.example.maps", "org.example.mail"), model.selectedPackageNames.value)
        AppSelectionToggle(model, maps).invoke(false)
        assertEquals(listOf("org.example.mail"), model.selectedPackageNames.value)

        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            AppTheme {
                val allowSelected = remember { mutableStateOf(true) }
                val selected = model.selectedPackageNames.collectAsState()
                LazyColumn {
                    item { SelectedCountText(allowSelected, selected).invoke(this) }
                    item { SwitchModeButton(model, allowSelected).invoke(this) }
                }
            }
        }
        assertTrue(Screen.texts(activity).containsAll(listOf("1 apps included", "Select apps to exclude")))
        Screen.click(activity, "Select apps to exclude")
        assertTrue(model.showSwitchDialog.value)
    }

    @Test
    fun appListAccessFollowsWhetherOtherAppsCanBeRead() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val granted = mutableStateOf(true)
        AppListPermissionCollector(granted, context, model).emit(Unit)
        assertFalse(granted.value)

        val app = ApplicationInfo().apply { packageName = "org.example.maps"; name = "Maps" }
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = app.packageName; applicationInfo = app })
        shadowOf(context.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = app.packageName; name = "Main"; applicationInfo = app } },
        )
        AppListPermissionCollector(granted, context, model).emit(Unit)
        assertTrue(granted.value)
    }
}
