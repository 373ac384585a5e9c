/*
 * Adapts a per-item content-type function to index lookup. An index outside the items list throws
 * IndexOutOfBoundsException.
 */
package com.draveno.www.ui.view

// Maps a list index to the content type of the item at that index.
class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
