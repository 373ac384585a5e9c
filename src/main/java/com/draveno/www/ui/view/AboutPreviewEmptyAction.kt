package com.draveno.www.ui.view

/**
 * 空操作实现：用于预览或无需实际更新动作时的占位。
 */
internal object AboutPreviewEmptyAction : () -> Unit {

    /** 空实现，不进行任何操作。 */
    override fun invoke() = Unit
}
