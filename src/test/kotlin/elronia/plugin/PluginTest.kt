/*
 * Checks the plugin's wiring through Host. It covers the method and event handlers and the view
 * factory the plugin registers, the null and boolean answers of the setup calls, and the map
 * view's lifecycle from factory creation to dispose.
 */
package elronia.plugin

import android.Manifest
import com.tencent.tencentmap.mapsdk.maps.MapView
import com.tencent.tencentmap.mapsdk.maps.TencentMapInitializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PluginTest {
    private val host = Host()

    @Test
    fun startRegistersHandlersAndViewFactoryAndDetachRemovesMethodHandler() {
        // The plugin object itself handles method calls, while the event channel gets a separate
        // LocationStreamHandler.
        assertTrue(host.messenger.handlers["tencent_lbs"] === host.plugin)
        assertTrue(host.messenger.handlers["tencent_lbs/events:location"] is handler.LocationStreamHandler)
        assertTrue(host.registry.factories["tencent_map"] is MapViewFactory)
        assertEquals(listOf("notImplemented"), host.call("noSuchMethod"))
        // Detaching from the engine removes the method handler; the event channel's handler is not
        // checked here.
        host.plugin.onDetachedFromEngine(host.binding)
        assertFalse("tencent_lbs" in host.messenger.handlers)
    }

    @Test
    fun setApiKeyAndSetUserAgreePrivacyAnswerNull() {
        assertEquals(listOf(null), host.call("setApiKey", mapOf("key" to "K")))
        // The map privacy flag lives in a singleton object, so it is cleared first; the later
        // check then proves that setUserAgreePrivacy set it.
        TencentMapInitializer.setAgreePrivacy(false)
        assertEquals(listOf(null), host.call("setUserAgreePrivacy"))
        assertTrue(TencentMapInitializer.agreed)
    }

    @Test
    fun checkPermissionIsTrueOnceForegroundLocationIsGranted() {
        val app = shadowOf(host.activity.application)
        // Coarse location alone is not enough: the call answers true only once fine location is
        // granted as well.
        app.grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        assertEquals(listOf(false), host.call("checkPermission"))
        app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        assertEquals(listOf(true), host.call("checkPermission"))
    }

    @Test
    fun tencentMapViewIsAMapViewThatDisposeDestroys() {
        // The factory is taken from the registry, as Flutter would take it; viewId 1 and null args
        // are arbitrary because the factory ignores them.
        val view = host.registry.factories.getValue("tencent_map").create(host.activity, 1, null)
        val mapView = view.getView() as MapView
        assertFalse(mapView.destroyed)
        view.dispose()
        assertTrue(mapView.destroyed)
    }
}
