/*
 * Serializable update record; every field defaults to null, so kotlinx decoding accepts input
 * missing any of them.
 */
package com.draveno.www.update

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AndroidPackageDto(
    @SerialName("AndroidVersionCode") val androidVersionCode: Int? = null,
    @SerialName("AndroidDownloadPageUrl") val androidDownloadPageUrl: String? = null,
    @SerialName("AndroidReleaseNotes") val androidReleaseNotes: String? = null,
)
