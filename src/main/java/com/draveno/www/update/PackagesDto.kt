/*
 * Serializable payload with optional Android version and package entries, null when absent.
 */
package com.draveno.www.update

import kotlinx.serialization.Serializable

@Serializable
data class PackagesDto(
    val AndroidVersion: String? = null,
    val Android: AndroidPackageDto? = null,
)
