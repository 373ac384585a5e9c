package com.draveno.www

import android.app.Application
import android.content.Context
import com.draveno.www.ui.model.Ipn
import com.draveno.www.ui.notifier.Notifier
import kotlinx.serialization.json.Json

/**
 * The Android application object. It exists before the user's privacy consent, but starts
 * nothing; the VPN backend lives in [App], which [App.get] creates on first use.
 */
open class UninitializedApp : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    /** Stops the VPN if the backend has been started. */
    fun stopVPN() {
        App.created?.stopVPN()
    }

    companion object {
        private lateinit var instance: UninitializedApp

        @JvmStatic
        fun get(): UninitializedApp = instance
    }
}

/** The privacy-approved backend: the VPN engine and the stream of its notifications. */
class App private constructor(val applicationContext: Context) {
    private val notifyJson = Json { ignoreUnknownKeys = true }

    val libtailscaleApp = libtailscale.Application { message ->
        Notifier.onNotify(notifyJson.decodeFromString<Ipn.Notify>(message))
    }

    fun stopVPN() {
        libtailscaleApp.stopVPN()
    }

    companion object {
        @Volatile
        internal var created: App? = null
            private set

        @Synchronized
        fun get(): App = created ?: App(UninitializedApp.get()).also {
            created = it
            it.libtailscaleApp.start()
        }
    }
}
