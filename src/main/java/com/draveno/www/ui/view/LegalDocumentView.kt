/*
 * Shows a legal document from the app's bundled assets in a WebView, below a header with a back
 * action. The Scaffold supplies the top bar and its inner padding, and the AndroidView builds the
 * WebView once in its factory. On later recompositions the update block compares the WebView's
 * current URL with the document's asset URL and reloads only when they differ.
 */
package com.draveno.www.ui.view

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

@Composable
fun LegalDocumentView(
    document: LegalDocument,
    onBack: () -> Unit
) {
    Scaffold(
        topBar = {
            Header(
                title = document.titleRes,
                onBack = onBack
            )
        }
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .padding(innerPadding)
        ) {
            AndroidView(
                factory = { context ->
                    WebView(context).apply {
                        // Setting a WebViewClient keeps link navigation inside this WebView
                        // instead of handing it to another app.
                        webViewClient = WebViewClient()
                        isHorizontalScrollBarEnabled = false
                        overScrollMode = WebView.OVER_SCROLL_NEVER
                        // With JavaScript and DOM storage off, the asset renders as static HTML.
                        settings.javaScriptEnabled = false
                        settings.domStorageEnabled = false
                        settings.defaultTextEncodingName = "utf-8"
                        settings.loadWithOverviewMode = true
                        settings.useWideViewPort = false
                        loadUrl("file:///android_asset/${document.assetPath}")
                    }
                },
                modifier = Modifier.fillMaxSize(),
                update = { webView ->
                    // Reload only when the document changed
                    val url = "file:///android_asset/${document.assetPath}"
                    if (webView.url != url) {
                        // Skipping equal URLs avoids reloading the page, and resetting its scroll,
                        // on every recomposition.
                        webView.loadUrl(url)
                    }
                }
            )
        }
    }
}
