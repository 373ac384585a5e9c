/*
 * Plain holder for update details; all four fields are nullable but must be passed explicitly.
 */
package com.draveno.www.update

data class AndroidUpdateInfo(
    val latestVersionName: String?,
    val latestVersionCode: Int?,
    val downloadUrl: String?,
    val releaseNotes: String?,
)
