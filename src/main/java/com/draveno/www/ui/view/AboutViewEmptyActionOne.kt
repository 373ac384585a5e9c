package com.draveno.www.ui.view

/**
 * 空操作实现：用于占位或不需要调用时的默认回调。
 */
internal object AboutViewEmptyActionOne : () -> Unit {

    /** 空实现，不进行任何操作。 */
    override fun invoke() = Unit
}
