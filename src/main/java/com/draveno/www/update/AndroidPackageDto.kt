/*
 * Serializable update record; every field defaults to null, so kotlinx decoding accepts input
 * missing any of them.
 */
package com.draveno.www.update

import kotlinx.serialization.Serializable

@Serializable
data class AndroidPackageDto(
    val AndroidVersionCode: Int? = null,
    val AndroidDownloadPageUrl: String? = null,
    val AndroidReleaseNotes: String? = null,
)
