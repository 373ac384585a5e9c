/*
 * Holds decoded update configuration; each field defaults to null, so missing keys still
 * deserialize.
 */
package com.draveno.www.update

import kotlinx.serialization.Serializable

@Serializable
data class UpdateConfigDto(
    val type: String? = null,
    val publicNotice: String? = null,
    val login: String? = null,
    val jsonurl: String? = null,
    val packages: PackagesDto? = null,
)
