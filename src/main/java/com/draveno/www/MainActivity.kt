/*
 * Hosts the app's Compose screens. The intent's "screen" extra picks the screen; an intent with
 * an external login provider and code (as ALiLoginUtils and the WeChat login send) opens the
 * network choice of that sign-in and has IpnViewModel fetch its options.
 */
package com.draveno.www

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.draveno.www.ui.theme.AppTheme
import com.draveno.www.ui.view.AboutView
import com.draveno.www.ui.view.BugReportView
import com.draveno.www.ui.view.ExternalNetworkSelectView
import com.draveno.www.ui.view.LegalDocument
import com.draveno.www.ui.view.LegalDocumentView
import com.draveno.www.ui.view.ManagedByView
import com.draveno.www.ui.view.MullvadInfoView
import com.draveno.www.ui.view.NotificationsView
import com.draveno.www.ui.viewModel.ExitNodePickerNav
import com.draveno.www.ui.viewModel.IpnViewModel

/**
 * The screen is chosen once in onCreate, and the back action of every screen finishes the activity
 * instead of navigating.
 */
class MainActivity : ComponentActivity() {
    /**
     * Scoped to this activity, so the external sign-in state and its fetched networks outlive a
     * configuration change.
     */
    private val ipnViewModel: IpnViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val provider = intent.getStringExtra("external_login_provider")
        val code = intent.getStringExtra("external_login_code")
        // The external screen is chosen only when both login extras are present; otherwise the
        // "screen" extra decides, and a missing or unknown value ends up on the About screen.
        val screen = if (provider != null && code != null) "external" else intent.getStringExtra("screen") ?: "about"
        // Runs only on a fresh start; after recreation savedInstanceState is non-null and the view
        // model already holds the answer, so the code is not sent a second time.
        if (screen == "external" && savedInstanceState == null) {
            // orEmpty covers the case where the "screen" extra itself says "external" without
            // login extras; the request then carries empty provider and code.
            ipnViewModel.fetchExternalLoginOptions(provider.orEmpty(), code.orEmpty(), ::finish)
        }
        // One finish reference serves as every screen's back action; the external screen receives
        // it for both of its callbacks.
        val back = ::finish
        setContent {
            AppTheme {
                when (screen) {
                    "privacy", "terms" -> LegalDocumentView(LegalDocument.fromRoute(screen), back)
                    "bugreport" -> BugReportView(back)
                    "managedby" -> ManagedByView(back, ipnViewModel)
                    "notifications" -> NotificationsView(back) {
                        // Opens this app's page in the system settings, built from the "package"
                        // scheme and this package's name.
                        startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
                    }
                    "mullvad" -> MullvadInfoView(ExitNodePickerNav(back))
                    "external" -> ExternalNetworkSelectView(ipnViewModel, back, back)
                    else -> AboutView(back)
                }
            }
        }
    }
}
