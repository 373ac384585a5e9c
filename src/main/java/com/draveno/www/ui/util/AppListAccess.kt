/*
 * Decides whether this app may read the installed-app list and sends the user to the screen that
 * can grant it. isGranted checks, in order, the runtime permission, the app-ops modes and then
 * InstalledAppsManager. requestOrOpenPermissionSettings picks a Vendor from the permission's owner
 * package or the Build fields, then requests the permission or opens a settings screen. A flag in
 * SharedPreferences records that the dialog was already shown, so a second request goes to
 * settings. The hosting Activity must forward onRequestPermissionsResult here so that
 * permissionResultEvents fires.
 */
package com.draveno.www.ui.util

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.util.Locale
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

@Suppress("LongMethod", "ReturnCount")
object AppListAccess {
    /**
     * Used both to send the request and to match its result in onRequestPermissionsResult.
     */
    const val GET_INSTALLED_APPS_REQUEST_CODE = 999
    /**
     * Not a platform permission; whether it exists is found at runtime through getPermissionInfo,
     * and every support check depends on that lookup.
     */
    const val GET_INSTALLED_APPS_PERMISSION = "com.android.permission.GET_INSTALLED_APPS"
    private const val PREFS_NAME = "app_list_access"
    private const val KEY_HAS_REQUESTED_GET_INSTALLED_APPS_PERMISSION =
        "hasRequestedGetInstalledAppsPermission"

    /**
     * One buffer slot lets the non-suspending tryEmit succeed while a collector is still busy;
     * with no collector the event is dropped because nothing is replayed.
     */
    private val _permissionResultEvents = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val permissionResultEvents: SharedFlow<Unit> = _permissionResultEvents

    fun isGranted(context: Context, installedAppsManager: InstalledAppsManager): Boolean {
        if (!hasGetInstalledAppsPermission(context)) return false
        // Clearing the flag once the permission is held means a later revoke shows the system
        // dialog again instead of jumping straight to settings.
        clearHasRequestedGetInstalledAppsPermission(context)
        // Reached also on devices without the permission, because hasGetInstalledAppsPermission
        // returns true there.
        if (isDeniedByAppOps(context)) return false
        return installedAppsManager.canReadAppList()
    }

    /**
     * The event carries no grant outcome, so the result must be rechecked, for example with
     * isGranted.
     */
    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
    ) {
        if (requestCode == GET_INSTALLED_APPS_REQUEST_CODE &&
            permissions.contains(GET_INSTALLED_APPS_PERMISSION)
        ) {
            _permissionResultEvents.tryEmit(Unit)
        }
    }

    fun requestOrOpenPermissionSettings(activity: Activity) {
        // Vendor detection runs again on every call and is not cached.
        when (activity.currentVendor()) {
            Vendor.Xiaomi -> activity.requestOrOpenManagedPermission(::openMiuiPermissionSettings)
            Vendor.Oppo -> activity.openOppoPermissionSettings()
            Vendor.Vivo -> activity.requestOrOpenManagedPermission(::openVivoPermissionSettings)
            Vendor.Generic -> activity.openAppDetailsSettings()
        }
    }

    /**
     * Returns false only for Vendor.Generic devices where the permission's owner does not match
     * the Xiaomi substrings.
     */
    fun canRequestOrOpenPermissionSettings(context: Context): Boolean =
        context.currentVendor() != Vendor.Generic || isMiuiInstalledAppsPermissionSupported(context)

    /**
     * If the permission is already held, the event is emitted at once, so listeners proceed just
     * as after a dialog. The flag is set before requesting, so even a dismissed dialog sends the
     * next attempt to settings.
     */
    private fun Activity.requestOrOpenManagedPermission(openVendorSettings: (Activity) -> Unit) {
        if (!isGetInstalledAppsPermissionSupported(this)) {
            openVendorSettings(this)
            return
        }

        if (hasGetInstalledAppsPermission(this)) {
            _permissionResultEvents.tryEmit(Unit)
            return
        }

        if (hasRequestedGetInstalledAppsPermission(this)) {
            openVendorSettings(this)
            return
        }

        setHasRequestedGetInstalledAppsPermission(this)
        ActivityCompat.requestPermissions(
            this,
            arrayOf(GET_INSTALLED_APPS_PERMISSION),
            GET_INSTALLED_APPS_REQUEST_CODE,
        )
    }

    fun isMiuiInstalledAppsPermissionSupported(context: Context): Boolean {
        // A null owner means the permission is undefined on this device.
        val owner = getInstalledAppsPermissionOwner(context) ?: return false
        return owner.contains("miui") || owner.contains("xiaomi") || owner.contains("lbe")
    }

    private fun isGetInstalledAppsPermissionSupported(context: Context): Boolean =
        getInstalledAppsPermissionOwner(context) != null

    /**
     * getPermissionInfo throws when the permission is not defined; runCatching turns that into
     * null, which callers read as unsupported.
     */
    private fun getInstalledAppsPermissionOwner(context: Context): String? =
        runCatching {
            context.packageManager.getPermissionInfo(GET_INSTALLED_APPS_PERMISSION, 0).packageName
                .lowercase(Locale.ROOT)
        }.getOrNull()

    /**
     * Devices that do not define the permission count as granted, so only app-ops and
     * InstalledAppsManager decide there.
     */
    private fun hasGetInstalledAppsPermission(context: Context): Boolean {
        if (!isGetInstalledAppsPermissionSupported(context)) return true
        return ContextCompat.checkSelfPermission(
            context,
            GET_INSTALLED_APPS_PERMISSION,
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Defaults to false when the key was never written or was cleared.
     */
    private fun hasRequestedGetInstalledAppsPermission(context: Context): Boolean =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getBoolean(KEY_HAS_REQUESTED_GET_INSTALLED_APPS_PERMISSION, false)

    /**
     * apply updates the in-memory value at once and writes to disk later, so an immediate second
     * tap already sees true.
     */
    private fun setHasRequestedGetInstalledAppsPermission(context: Context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_HAS_REQUESTED_GET_INSTALLED_APPS_PERMISSION, true)
            .apply()
    }

    private fun clearHasRequestedGetInstalledAppsPermission(context: Context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .remove(KEY_HAS_REQUESTED_GET_INSTALLED_APPS_PERMISSION)
            .apply()
    }

    /**
     * The owner package is checked first and wins over the Build fields. Within each stage the
     * order of branches decides ties, and the two stages order Vivo and Oppo differently. For
     * example, an unrecognised owner with Build.BRAND "redmi" falls through to the Build fields
     * and returns Vendor.Xiaomi.
     */
    private fun Context.currentVendor(): Vendor {
        val getInstalledAppsOwner = getInstalledAppsPermissionOwner(this)
        if (getInstalledAppsOwner != null) {
            // An unrecognised permission owner falls back to the build properties below
            when {
                getInstalledAppsOwner.contains("miui") ||
                    getInstalledAppsOwner.contains("xiaomi") ||
                    getInstalledAppsOwner.contains("lbe") -> return Vendor.Xiaomi
                getInstalledAppsOwner.contains("vivo") ||
                    getInstalledAppsOwner.contains("iqoo") ||
                    getInstalledAppsOwner.contains("bbk") -> return Vendor.Vivo
                getInstalledAppsOwner.contains("oppo") ||
                    getInstalledAppsOwner.contains("oplus") ||
                    getInstalledAppsOwner.contains("coloros") -> return Vendor.Oppo
            }
        }

        // All four fields are lowercased, so one match in any of them is enough.
        val names =
            listOf(
                Build.BRAND.lowercase(Locale.ROOT),
                Build.MANUFACTURER.lowercase(Locale.ROOT),
                Build.DISPLAY.lowercase(Locale.ROOT),
                Build.MODEL.lowercase(Locale.ROOT),
            )
        return when {
            names.any { it.contains("xiaomi") || it.contains("redmi") || it.contains("poco") } -> Vendor.Xiaomi
            names.any {
                it.contains("oppo") ||
                    it.contains("oneplus") ||
                    it.contains("realme") ||
                    it.contains("oplus")
            } -> Vendor.Oppo
            names.any { it.contains("vivo") || it.contains("iqoo") || it.contains("bbk") } -> Vendor.Vivo
            else -> Vendor.Generic
        }
    }

    /**
     * The three intents are tried in order; any stops at the first that starts, and the app
     * details screen is opened only if none does.
     */
    private fun openMiuiPermissionSettings(activity: Activity) {
        val packageName = activity.packageName

        val miuiEditorIntent =
            Intent("miui.intent.action.APP_PERM_EDITOR").apply {
                setClassName(
                    "com.miui.securitycenter",
                    "com.miui.permcenter.permissions.AppPermissionsEditorActivity",
                )
                putExtra("extra_pkgname", packageName)
            }

        val miuiLegacyEditorIntent =
            Intent("miui.intent.action.APP_PERM_EDITOR").apply {
                setClassName(
                    "com.miui.securitycenter",
                    "com.miui.permcenter.permissions.PermissionsEditorActivity",
                )
                putExtra("extra_pkgname", packageName)
            }

        // No component is set, so the system resolves this one by action alone.
        val genericMiuiIntent =
            Intent("miui.intent.action.APP_PERM_EDITOR").apply {
                putExtra("extra_pkgname", packageName)
            }

        if (!listOf(miuiEditorIntent, miuiLegacyEditorIntent, genericMiuiIntent)
                .any { intent -> activity.startActivityIfAvailable(intent) }
        ) {
            activity.openAppDetailsSettings()
        }
    }

    /**
     * Explicit components come before the packages' launch intents, because
     * buildVendorPermissionIntents puts them first.
     */
    private fun Activity.openOppoPermissionSettings() {
        val activity = this
        if (!buildVendorPermissionIntents(
                activity = activity,
                components =
                    listOf(
                        "com.coloros.safecenter/com.coloros.privacypermissionsentry.PermissionTopActivity",
                        "com.coloros.safecenter/.permission.PermissionTopActivity",
                        "com.coloros.safecenter/.permission.topactivity.PermissionTopActivity",
                        "com.color.safecenter/.permission.PermissionTopActivity",
                        "com.coloros.securitypermission/.permission.PermissionGroupsActivity",
                    ),
                packages =
                    listOf(
                        "com.coloros.safecenter",
                        "com.color.safecenter",
                        "com.oppo.safe",
                        "com.coloros.securitypermission",
                    ),
            ).any { intent -> activity.startActivityIfAvailable(intent) }
        ) {
            activity.openAppDetailsSettings()
        }
    }

    private fun openVivoPermissionSettings(activity: Activity) {
        // The intents from buildVivoPermissionIntents come first. Some target the same components
        // again, but with the extras from putVendorPackageExtras.
        if (!(
                buildVivoPermissionIntents(activity) +
                    buildVendorPermissionIntents(
                        activity = activity,
                        components =
                            listOf(
                                "com.vivo.permissionmanager/com.vivo.permissionmanager.activity.SoftPermissionDetailActivity",
                                "com.vivo.permissionmanager/com.vivo.permissionmanager.activity.PurviewTabActivity",
                                "com.iqoo.secure/com.iqoo.secure.safeguard.SoftPermissionDetailActivity",
                                "com.iqoo.secure/com.iqoo.secure.safeguard.PurviewTabActivity",
                            ),
                        packages =
                            listOf(
                                "com.vivo.permissionmanager",
                                "com.iqoo.secure",
                            ),
                    )
            ).any { intent -> activity.startActivityIfAvailable(intent) }
        ) {
            activity.openAppDetailsSettings()
        }
    }

    private fun buildVivoPermissionIntents(activity: Activity): List<Intent> {
        val packageName = activity.packageName
        val detailIntent =
            Intent("secure.intent.action.softPermissionDetail").apply {
                component =
                    ComponentName(
                        "com.vivo.permissionmanager",
                        "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity",
                    )
                putExtra("packagename", packageName)
            }
        val tabIntent =
            Intent().apply {
                component =
                    ComponentName(
                        "com.vivo.permissionmanager",
                        "com.vivo.permissionmanager.activity.PurviewTabActivity",
                    )
                putExtra("packagename", packageName)
                // The tab id is passed as the String "1", not as an Int.
                putExtra("tabId", "1")
            }
        return listOf(detailIntent, tabIntent)
    }

    /**
     * Entries that unflattenFromString cannot parse are dropped. A class starting with "." is
     * expanded with the package before the slash. Packages that are not installed or have no
     * launch intent yield null and are skipped.
     */
    private fun buildVendorPermissionIntents(
        activity: Activity,
        components: List<String>,
        packages: List<String>,
    ): List<Intent> =
        components
            .mapNotNull { flattened ->
                ComponentName.unflattenFromString(flattened)?.let { component ->
                    Intent().apply {
                        this.component = component
                        activity.putVendorPackageExtras(this)
                    }
                }
            }
            .plus(
                packages.mapNotNull { packageName ->
                    activity.packageManager.getLaunchIntentForPackage(packageName)
                        ?.apply { activity.putVendorPackageExtras(this) }
                },
            )

    /**
     * The same package name is written under four keys; a target ignores any extras it does not
     * read.
     */
    private fun Activity.putVendorPackageExtras(intent: Intent) {
        intent.putExtra("extra_pkgname", packageName)
        intent.putExtra("packageName", packageName)
        intent.putExtra("packagename", packageName)
        intent.putExtra("pkg_name", packageName)
    }

    /**
     * Last fallback; if even this screen cannot start, nothing happens and the result is ignored.
     */
    private fun Activity.openAppDetailsSettings() {
        val appDetailsIntent =
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                data = Uri.fromParts("package", packageName, null)
            }
        startActivityIfAvailable(appDetailsIntent)
    }

    /**
     * Missing screens raise ActivityNotFoundException and protected ones raise SecurityException;
     * both give false so the caller tries the next intent, and any other exception propagates.
     */
    private fun Activity.startActivityIfAvailable(intent: Intent): Boolean =
        try {
            startActivity(intent)
            true
        } catch (_: ActivityNotFoundException) {
            false
        } catch (_: SecurityException) {
            false
        }

    private fun isDeniedByAppOps(context: Context): Boolean {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // permissionToOp may return null or a name already in the list, so distinct removes the
        // duplicate.
        val opStrings =
            buildList {
                AppOpsManager.permissionToOp(Manifest.permission.QUERY_ALL_PACKAGES)?.let(::add)
                add("android:query_all_packages")
                add("android:get_installed_apps")
            }.distinct()

        // Any single op in the ignored or errored mode blocks the list. An op name this device
        // does not know makes the check throw, and getOrDefault treats it as not denied.
        return opStrings.any { opString ->
            runCatching {
                val result =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        appOps.unsafeCheckOpNoThrow(
                            opString,
                            android.os.Process.myUid(),
                            context.packageName,
                        )
                    } else {
                        appOps.checkOpNoThrow(
                            opString,
                            android.os.Process.myUid(),
                            context.packageName,
                        )
                    }
                // Ignored or errored ops mean the app list is blocked
                result == AppOpsManager.MODE_IGNORED ||
                    result == AppOpsManager.MODE_ERRORED
            }.getOrDefault(false)
        }
    }

    /**
     * Generic means no vendor screen is known, so only the app details settings screen is opened.
     */
    private enum class Vendor {
        Xiaomi,
        Oppo,
        Vivo,
        Generic,
    }
}
