/*
 * Adapts a per-item key function to index lookup. The index must lie within the items list, or
 * indexing throws.
 */
package com.draveno.www.ui.view

// Maps a list index to the key of the item at that index.
class ItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
