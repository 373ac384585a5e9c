/*
 * Orders map entries by key alone; values are never compared.
 */
package io.draveno.sase

internal class EntryKeyComparator<T> : Comparator<Map.Entry<String, T>> {
    override fun compare(left: Map.Entry<String, T>, right: Map.Entry<String, T>): Int {
        return compareValues(left.key, right.key)
    }
}
