// Stand-in for the Tencent location SDK (a device), not Tencent's code: positions come from Android's
// own LocationManager (GPS provider), and the foreground notification goes through NotificationManager.
package com.tencent.map.geolocation

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper

class TencentLocationManager private constructor(private val context: Context) {
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val notifications = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val listeners = HashMap<TencentLocationListener?, LocationListener>()
    private var notificationId = 0

    /**
     * Unlike the real SDK's single fresh location, which answers once, this stub ignores the
     * request and keeps the GPS listener registered until removeUpdates, with interval 0.
     */
    fun requestSingleFreshLocation(
        request: TencentLocationRequest?, listener: TencentLocationListener?, looper: Looper?,
    ): Int = listen(listener, 0L, looper)

    fun requestLocationUpdates(
        request: TencentLocationRequest?, listener: TencentLocationListener?, looper: Looper?,
    ): Int = listen(listener, request?.interval ?: 0L, looper)

    fun removeUpdates(listener: TencentLocationListener?) {
        listeners.remove(listener)?.let(locationManager::removeUpdates)
    }

    /** Returns 4, as the SDK does, until the user has agreed to the privacy policy. A listener stays until removed. */
    private fun listen(listener: TencentLocationListener?, interval: Long, looper: Looper?): Int {
        if (!userAgreed) return 4
        val gpsListener = LocationListener { listener?.onLocationChanged(TencentLocation(it), 0, "OK") }
        listeners[listener] = gpsListener
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, 0f, gpsListener, looper)
        return 0
    }

    fun enableForegroundLocation(id: Int, notification: Notification?) {
        notificationId = id
        notifications.notify(id, notification)
    }

    fun disableForegroundLocation(removeNotification: Boolean) {
        if (removeNotification) notifications.cancel(notificationId)
    }

    companion object {
        private var userAgreed = false
        private var instance: TencentLocationManager? = null

        @JvmStatic
        fun setUserAgreePrivacy(agree: Boolean) {
            userAgreed = agree
        }

        @JvmStatic
        fun getInstance(context: Context): TencentLocationManager {
            val app = context.applicationContext
            return instance?.takeIf { it.context === app } ?: TencentLocationManager(app).also { instance = it }
        }
    }
}
