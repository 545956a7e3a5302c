/*
 * Keeps the plugin's eventSink in step with the location event channel: it is set on listen and
 * cleared on cancel, and stream results are dropped after that.
 */
package handler

import elronia.plugin.ElroNiaPlugin
import io.flutter.plugin.common.EventChannel

/** 定位事件通道：监听时把 EventSink 交给插件，取消时清除 */
class LocationStreamHandler(private val plugin: ElroNiaPlugin) : EventChannel.StreamHandler {
    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        plugin.eventSink = events
    }

    override fun onCancel(arguments: Any?) {
        plugin.eventSink = null
    }
}
