/*
 * Private data types for merging packet filter rules: a key of protocol, source and
 * source-capability strings groups rules, and their destination and capability entries are held in
 * sets, so equal entries collapse through data-class equality.
 */
package com.draveno.www.ui.view

private data
class MergedPacketFilterRule(
        val key: PacketFilterMergeKey,
        val dsts: Set<PacketFilterDst>,
        val caps: Set<PacketFilterCap>
)

private data class PacketFilterCap(
        val dst: String,
        val cap: String,
        val values: String
) {
    /**
     * True for any cap ending in "relay-target", for example "a/relay-target".
     */
    val prefersExactDst: Boolean
        get() = cap.endsWith("/relay-target") || cap.endsWith(".com/relay-target") || cap.endsWith("relay-target")
}

private data class PacketFilterDst(val net: String, val firstPort: String?, val lastPort: String?) {
    fun isWildcard(): Boolean {
        return net == "0.0.0.0/0" || net == "::/0" || net == "*"
    }
}

private data
class PacketFilterMergeKey(val ipProto: String, val srcs: String, val srcCaps: String)
