/*
 * Turns a location result into a map of its six fields and delivers it one of two ways: type 1
 * answers the method call's Result, and any other type goes to the plugin's eventSink.
 */
package callback

import com.tencent.map.geolocation.TencentLocation
import elronia.plugin.ElroNiaPlugin
import io.flutter.plugin.common.MethodChannel.Result

/** 定位结果回调：type 1 回复单次定位的调用，type 2 发送到事件通道 */
class LocationCallback private constructor(
    private val result: Result?,
    private val plugin: ElroNiaPlugin?,
    private val type: Int,
) {
    constructor(result: Result, type: Int) : this(result, null, type)

    constructor(plugin: ElroNiaPlugin, type: Int) : this(null, plugin, type)

    fun onLocation(location: TencentLocation?, error: Int, reason: String?) {
        val map = location?.let {
            mapOf(
                "latitude" to it.latitude,
                "longitude" to it.longitude,
                "altitude" to it.altitude,
                "accuracy" to it.accuracy,
                "provider" to it.provider,
                "time" to it.time,
            )
        }
        if (type == 1) {
            // Error 0 counts as success even with a null location, which then sends null; any
            // other code becomes the error code as text, so 2 gives "2".
            if (error == 0) result?.success(map) else result?.error("$error", reason, null)
        } else {
            // With no sink set, as after onCancel, the result is silently dropped.
            val sink = plugin?.eventSink ?: return
            if (error == 0) sink.success(map) else sink.error("$error", reason, null)
        }
    }
}
