/*
 * Static JVM entry point that forwards a typed foreground-service start to the notification
 * plugin's service.
 */
package io.draveno.sase

import android.app.Notification
import com.dexterous.flutterlocalnotifications.ForegroundService

// Calls the three-argument startForeground (with a foreground service type) on the plugin's service
public object ExternalSyntheticApiModelOutline0 {
        /**
         * Marking it JvmStatic lets Java callers use it as a plain static method.
         */
        @JvmStatic
        public fun startForeground(
            service: ForegroundService,
            id: Int,
            notification: Notification,
            foregroundServiceType: Int
        ) = service.startForeground(id, notification, foregroundServiceType)
}
