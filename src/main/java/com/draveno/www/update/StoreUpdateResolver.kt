package com.draveno.www.update

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build

import com.draveno.www.AppSourceChecker

object StoreUpdateResolver {
    private val xiaomi = AndroidStore(
        displayName = "小米应用商店",
        packageNames = listOf("com.xiaomi.market"),
    )
    private val oppo = AndroidStore(
        displayName = "OPPO 应用商店",
        packageNames = listOf("com.oppo.market", "com.heytap.market"),
    )
    private val vivo = AndroidStore(
        displayName = "vivo 应用商店",
        packageNames = listOf("com.bbk.appstore"),
    )
    /**
     * This order is the last-resort ranking after the installer and device matches.
     */
    private val stores = listOf(xiaomi, oppo, vivo)

    fun resolve(context: Context): StoreTarget? {
        // Installer store ranks first and device store second. distinctBy keeps the first
        // occurrence, so an OPPO phone that got the app from the Xiaomi store yields xiaomi, oppo,
        // vivo.
        val candidates = buildList {
            storeForInstaller(AppSourceChecker.getInstallerPackageName(context))?.let(::add)
            storeForDevice()?.let(::add)
            addAll(stores)
        }.distinctBy { it.displayName }

        // Each store becomes one target per package name, so OPPO contributes two. The result is
        // null when no target is both installed and able to open the probe link.
        return candidates
            .flatMap { store -> store.packageNames.map { StoreTarget(store.displayName, it) } }
            .distinctBy { it.packageName }
            .firstOrNull { isPackageInstalled(context, it.packageName) && canOpenStore(context, it.packageName) }
    }

    fun launchStore(context: Context, target: StoreTarget): Boolean {
        for (uri in storeUris(context.packageName)) {
            val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                setPackage(target.packageName)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // The loop stops on the first launch that succeeds. The helper returns false when no
            // handler exists or permission is denied.
            if (startActivity(context, intent)) return true
        }

        // Fall back to any app that handles the market link
        return storeUris(context.packageName).any { uri ->
            val fallback = Intent(Intent.ACTION_VIEW, uri).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            startActivity(context, fallback)
        }
    }

    /**
     * Only these two exceptions become false; any other exception still propagates to the caller.
     */
    private fun startActivity(context: Context, intent: Intent): Boolean {
        return try {
            context.startActivity(intent)
            true
        } catch (_: ActivityNotFoundException) {
            false
        } catch (_: SecurityException) {
            false
        }
    }

    /**
     * A null installer name matches no package list, so the result is null.
     */
    private fun storeForInstaller(installerPackageName: String?): AndroidStore? {
        return stores.firstOrNull { installerPackageName in it.packageNames }
    }

    private fun storeForDevice(): AndroidStore? {
        // Manufacturer and brand are joined and lowercased, so each substring check can match
        // either field regardless of case.
        val signature = "${Build.MANUFACTURER} ${Build.BRAND}".lowercase()
        return when {
            // Branches are tested in order and the first match wins.
            listOf("xiaomi", "redmi", "poco").any(signature::contains) -> xiaomi
            listOf("oppo", "oneplus", "realme", "oplus").any(signature::contains) -> oppo
            listOf("vivo", "iqoo", "bbk").any(signature::contains) -> vivo
            else -> null
        }
    }

    /**
     * The flag value of zero only tests whether the package exists. API 33 and above use the
     * PackageInfoFlags overload instead of the deprecated int one.
     */
    private fun isPackageInstalled(context: Context, packageName: String): Boolean {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0))
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getPackageInfo(packageName, 0)
            }
            true
        } catch (_: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * The probe pins the intent to the given package, so resolveActivity reports whether that
     * specific store handles market details links.
     */
    private fun canOpenStore(context: Context, packageName: String): Boolean {
        val probe = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("market://details?id=${context.packageName}"),
        ).apply {
            setPackage(packageName)
        }
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.packageManager.resolveActivity(probe, PackageManager.ResolveInfoFlags.of(0)) != null
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.resolveActivity(probe, 0) != null
        }
    }

    /**
     * This list has a single entry, and both launch attempts in launchStore iterate over it.
     */
    private fun storeUris(appPackageName: String): List<Uri> = listOf(
        Uri.parse("market://details?id=$appPackageName"),
    )

    private data class AndroidStore(
        val displayName: String,
        val packageNames: List<String>,
    )
}
