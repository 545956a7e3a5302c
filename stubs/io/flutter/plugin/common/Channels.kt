// Stand-in for the Flutter embedding (the plugin's host), not Flutter's code. The messenger keeps the
// handler each channel sets, by channel name, so that the host's side can deliver calls and listen.
package io.flutter.plugin.common

class BinaryMessenger {
    val handlers = HashMap<String, Any>()

    internal fun setHandler(name: String, handler: Any?) {
        if (handler == null) handlers.remove(name) else handlers[name] = handler
    }
}

class MethodCall(val method: String, val arguments: Any?) {
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as Map<*, *>?)?.get(key) as T?
}

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun setMethodCallHandler(handler: MethodCallHandler?) = messenger.setHandler(name, handler)

    interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)

        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

        fun notImplemented()
    }
}

class EventChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun setStreamHandler(handler: StreamHandler?) = messenger.setHandler(name, handler)

    interface StreamHandler {
        fun onListen(arguments: Any?, events: EventSink?)

        fun onCancel(arguments: Any?)
    }

    interface EventSink {
        fun success(event: Any?)

        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
    }
}

interface MessageCodec<T>

class StandardMessageCodec : MessageCodec<Any> {
    companion object {
        @JvmField
        val INSTANCE = StandardMessageCodec()
    }
}
