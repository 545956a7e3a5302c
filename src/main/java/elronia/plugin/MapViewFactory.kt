/*
 * Builds a fresh map view on each create call and wraps it, so Flutter shows the view as is and
 * destroys it through onDestroy on dispose; viewId and the creation arguments are ignored.
 */
package elronia.plugin

import android.content.Context
import android.view.View
import com.tencent.tencentmap.mapsdk.maps.MapView
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/** tencent_map 平台视图：一个腾讯地图 MapView */
class MapViewFactory : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        val mapView = MapView(context)
        return object : PlatformView {
            override fun getView(): View = mapView

            override fun dispose() = mapView.onDestroy()
        }
    }
}
