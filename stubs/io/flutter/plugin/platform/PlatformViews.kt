// Stand-in for the Flutter embedding (the plugin's host), not Flutter's code. The registry keeps each
// factory by view type, so that the host's side can create the views.
package io.flutter.plugin.platform

import android.content.Context
import android.view.View
import io.flutter.plugin.common.MessageCodec

class PlatformViewRegistry {
    val factories = HashMap<String, PlatformViewFactory>()

    fun registerViewFactory(viewTypeId: String, factory: PlatformViewFactory): Boolean =
        factories.putIfAbsent(viewTypeId, factory) == null
}

abstract class PlatformViewFactory(val createArgsCodec: MessageCodec<Any>?) {
    abstract fun create(context: Context, viewId: Int, args: Any?): PlatformView
}

interface PlatformView {
    fun getView(): View?

    fun dispose()
}
