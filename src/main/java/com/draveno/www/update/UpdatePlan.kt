/*
 * Bundles update info with optional store target and download fallback.
 */
package com.draveno.www.update

data class UpdatePlan(
    val update: AndroidUpdateInfo,
    val preferredStore: StoreTarget?,
    val fallbackDownloadUrl: String?,
)
