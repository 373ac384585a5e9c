package com.draveno.www.ui.util

import kotlinx.coroutines.flow.MutableStateFlow

/** Sets the value of a view model's state flow. */
fun <T> MutableStateFlow<T>.set(value: T) {
    this.value = value
}
