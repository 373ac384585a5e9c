/*
 * Serializable payload with optional Android version and package entries, null when absent.
 */
package com.draveno.www.update

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PackagesDto(
    @SerialName("AndroidVersion") val androidVersion: String? = null,
    @SerialName("Android") val android: AndroidPackageDto? = null,
)
