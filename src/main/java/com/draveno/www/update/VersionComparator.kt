/*
 * Decides whether a server version is newer, first by version code, then by numeric segments of
 * the version name.
 */
package com.draveno.www.update

object VersionComparator {
    /**
     * 判断是否存在可用更新。
     *
     * 比较策略：
     * 1) 优先比较服务端 [serverVersionCode] 与当前 [currentVersionCode]，若更大则有更新；
     * 2) 否则回退比较语义化版本 [serverVersionName] 与
     *    [currentVersionName]；
     * 3) 任意一侧无法解析时返回 null（表示无法判定）。
     *
     * @param serverVersionCode 服务端版本号
     * @param currentVersionCode 当前应用版本号
     * @param serverVersionName 服务端版本名
     * @param currentVersionName 当前应用版本名
     * @return true：有更新；false：无更新；null：无法判定
     */
    fun hasUpdate(
        serverVersionCode: Int?,
        currentVersionCode: Int,
        serverVersionName: String?,
        currentVersionName: String,
    ): Boolean? {
        // A code that is equal or lower does not return false here; it falls through to the name
        // comparison.
        if (serverVersionCode != null && serverVersionCode > currentVersionCode) {
            return true
        }

        // Either name missing, blank or non-numeric makes the result undecidable.
        val serverSemantic = parseSemanticVersion(serverVersionName) ?: return null
        val currentSemantic = parseSemanticVersion(currentVersionName) ?: return null

        // The shorter list is padded with zeros, so "1.7.1" against "1.7" compares (1, 0) last and
        // yields true, "1.7.0" against "1.7" yields false, and "1.10.0" against "1.9.3" stops at
        // (10, 9) and yields true.
        val length = maxOf(serverSemantic.size, currentSemantic.size)
        val firstDiff =
            (serverSemantic + List(length - serverSemantic.size) { 0 })
                .zip(currentSemantic + List(length - currentSemantic.size) { 0 })
                .firstOrNull { (serverPart, currentPart) -> serverPart != currentPart }
        return if (firstDiff != null) {
            firstDiff.first > firstDiff.second
        } else {
            false
        }
    }

    /**
     * 解析语义化版本号为 Int 列表。
     *
     * 仅取 `-` 前主版本段进行比较，预发布标识（如 `-alpha`）不参与比较。
     * 解析失败返回 null。
     *
     * @param version 版本字符串，如 "1.7.0" 或 "1.7.0-alpha"
     * @return 语义化版本段列表，如 [1, 7, 0]
     */
    private fun parseSemanticVersion(version: String?): List<Int>? {
        if (version.isNullOrBlank()) return null
        val main = version.substringBefore("-")
        val parts = main.split(".")
        if (parts.isEmpty()) return null
        // The return inside the lambda leaves the whole function, so one non-numeric segment such
        // as "1.x" gives null.
        return parts.map { it.toIntOrNull() ?: return null }
    }
}
