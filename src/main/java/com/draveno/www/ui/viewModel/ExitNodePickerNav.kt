package com.draveno.www.ui.viewModel

/** Navigation callbacks of the exit node screens. */
data class ExitNodePickerNav(val onNavigateBackToExitNodes: () -> Unit)
