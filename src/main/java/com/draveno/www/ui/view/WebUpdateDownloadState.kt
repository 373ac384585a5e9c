package com.draveno.www.ui.view

import java.io.File

/** How far the About screen's fallback APK download has got. */
sealed class WebUpdateDownloadState {
    data object Idle : WebUpdateDownloadState()
    data class Downloading(val progress: Int?) : WebUpdateDownloadState()
    data class Downloaded(val apkFile: File) : WebUpdateDownloadState()
    data object Failed : WebUpdateDownloadState()
}
