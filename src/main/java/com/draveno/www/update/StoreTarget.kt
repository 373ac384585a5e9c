/*
 * Pairs a store's display label with the package name used to open it.
 */
package com.draveno.www.update

data class StoreTarget(
    val displayName: String,
    val packageName: String,
)
