package io.draveno.sase

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

// IO scope for content copy work; a failing child does not cancel the others.
private val contentCopyScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
