/*
 * Holds mutable input title, placeholder and optional help text, which defaults to null.
 */
package com.draveno.www.ui.view

data class LoginViewStrings(
    var inputTitle: String,
    var placeholder: String,
    var helpText: String? = null,
)
