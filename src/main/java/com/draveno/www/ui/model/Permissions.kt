package com.draveno.www.ui.model

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.draveno.www.R
import com.draveno.www.UninitializedApp

/** The runtime permissions the app asks for, each with whether it is granted now. */
object Permissions {
    data class Permission(val manifestName: String, val title: Int)

    private val all = listOf(Permission(Manifest.permission.POST_NOTIFICATIONS, R.string.permission_post_notifications))

    val withGrantedStatus: List<Pair<Permission, Boolean>>
        get() = all.map {
            it to (ContextCompat.checkSelfPermission(UninitializedApp.get(), it.manifestName) ==
                PackageManager.PERMISSION_GRANTED)
        }
}
