/*
 * Spreads each Notify message into state flows: every non-null field replaces its flow's value,
 * and absent fields keep the last one. Health merges the engine's warnings with warnings the app
 * sets itself, under one lock that onNotify and the local-warning methods share.
 */
package com.draveno.www.ui.notifier

import com.draveno.www.ui.model.Empty
import com.draveno.www.ui.model.Health
import com.draveno.www.ui.model.Ipn
import com.draveno.www.ui.model.Netmap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Holds the latest value of each part of the engine's notification stream as a flow. */
object Notifier {
    /**
     * Private, so the state changes only through onNotify; outside code sees the read-only view
     * below.
     */
    private val mutableState = MutableStateFlow(Ipn.State.NoState)
    val state: StateFlow<Ipn.State> = mutableState
    val netmap = MutableStateFlow<Netmap.NetworkMap?>(null)
    val prefs = MutableStateFlow<Ipn.Prefs?>(null)
    val engineStatus = MutableStateFlow<Ipn.EngineStatus?>(null)
    val health = MutableStateFlow<Health.State?>(null)
    val browseToURL = MutableStateFlow<String?>(null)
    val errMessage = MutableStateFlow<String?>(null)
    val version = MutableStateFlow<String?>(null)
    val filesWaiting = MutableStateFlow<Empty.Message?>(null)
    val incomingFiles = MutableStateFlow<List<Ipn.PartialFile>?>(null)
    val outgoingFiles = MutableStateFlow<List<Ipn.OutgoingFile>?>(null)

    private var engineHealth: Health.State? = null
    private val localWarnings = LinkedHashMap<String, Health.UnhealthyState>()

    fun onNotify(notify: Ipn.Notify) {
        // The number goes through fromInt, so an unknown value becomes NoState.
        notify.State?.let { mutableState.value = Ipn.State.fromInt(it) }
        notify.Prefs?.let { prefs.value = it }
        notify.NetMap?.let { netmap.value = it }
        notify.Engine?.let { engineStatus.value = it }
        notify.BrowseToURL?.let { browseToURL.value = it }
        notify.ErrMessage?.let { errMessage.value = it }
        notify.Version?.let { version.value = it }
        notify.FilesWaiting?.let { filesWaiting.value = it }
        notify.IncomingFiles?.let { incomingFiles.value = it }
        notify.OutgoingFiles?.let { outgoingFiles.value = it }
        notify.Health?.let {
            // engineHealth and localWarnings change under the same lock, so publishHealth always
            // combines a matching pair.
            synchronized(localWarnings) {
                engineHealth = it
                publishHealth()
            }
        }
    }

    /** Adds a warning raised by the app itself to the health state, beside the engine's own. */
    fun setLocalHealthWarning(warning: Health.UnhealthyState) = synchronized(localWarnings) {
        // A warning with a code already present replaces the earlier one.
        localWarnings[warning.code] = warning
        publishHealth()
    }

    fun clearLocalHealthWarning(code: String) = synchronized(localWarnings) {
        // Publishes only when something was removed, so an unknown code causes no update.
        if (localWarnings.remove(code) != null) publishHealth()
    }

    private fun publishHealth() {
        // Map plus gives local warnings the last word: a local warning sharing a code with an
        // engine warning replaces it in the published map.
        health.value = Health.State(engineHealth?.Warnings.orEmpty() + localWarnings)
    }
}
