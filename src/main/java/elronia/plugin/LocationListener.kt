/*
 * Adapts the SDK listener to LocationCallback by passing on each result; when a manager was given,
 * the listener then unregisters itself, so a single-fix request is answered only once.
 */
package elronia.plugin

import callback.LocationCallback
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager

/** 把定位结果交给 callback；有 manager 时（单次定位）回复后移除自己 */
class LocationListener(
    private val manager: TencentLocationManager?,
    private val callback: LocationCallback,
) : TencentLocationListener {
    override fun onLocationChanged(location: TencentLocation?, error: Int, reason: String?) {
        callback.onLocation(location, error, reason)
        manager?.removeUpdates(this)
    }
}
