// Stand-in for the Tencent location SDK (a device), not Tencent's code: a position read off Android's.
package com.tencent.map.geolocation

import android.location.Location

class TencentLocation(location: Location) {
    val latitude = location.latitude
    val longitude = location.longitude
    val altitude = location.altitude
    val accuracy = location.accuracy
    val provider: String? = location.provider
    val time = location.time
}

interface TencentLocationListener {
    fun onLocationChanged(location: TencentLocation?, error: Int, reason: String?)
}

/** A request: this device always reads the GPS provider, so only the interval (ms) matters to it. */
class TencentLocationRequest private constructor() {
    internal var interval = 0L

    fun setRequestLevel(level: Int) = this

    fun setAllowGPS(allow: Boolean) = this

    fun setLocMode(mode: Int) = this

    fun setInterval(millis: Long) = apply { interval = millis }

    companion object {
        @JvmStatic
        fun create() = TencentLocationRequest()
    }
}
