/*
 * Stateless singleton that ignores its argument; the Void? return type leaves null as the only
 * possible result.
 */
package com.draveno.www.ui.view

// Gives every list item no content type.
object NullContentType : (Any?) -> Void? {
    override fun invoke(it: Any?): Void? {
        return null
    }
}
