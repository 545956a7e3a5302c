/*
 * Plays the Flutter engine's part against the stub messenger and view registry, with a Robolectric
 * activity. Method calls go to whatever handler the plugin registered under "tencent_lbs", each
 * with a fresh Answers as its Result. Stream events collect in the shared events list once a
 * caller passes it to onListen. feed pushes a GPS fix through Robolectric's location manager.
 */
package elronia.plugin

import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformViewRegistry
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Does the Flutter engine's part for the example and the tests: attaches the plugin, delivers calls and events. */
class Host {
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val messenger = BinaryMessenger()
    val registry = PlatformViewRegistry()
    val binding = FlutterPluginBinding(activity.applicationContext, messenger, registry)
    val plugin = ElroNiaPlugin()
    val events = Answers()

    /**
     * Engine attach comes first so the channels exist; activity attach then gives the plugin an
     * activity, without which the location call answers an activity error.
     */
    init {
        plugin.onAttachedToEngine(binding)
        plugin.onAttachedToActivity(object : ActivityPluginBinding {
            override val activity = this@Host.activity
        })
    }

    /**
     * Each call gets its own Answers, so the list holds only that call's replies, including one
     * that arrives later, as when a location fix is fed afterwards.
     */
    fun call(method: String, arguments: Map<String, Any?>? = null): List<Any?> = Answers().also {
        (messenger.handlers["tencent_lbs"] as MethodChannel.MethodCallHandler)
            .onMethodCall(MethodCall(method, arguments), it)
    }

    val streamHandler get() = messenger.handlers["tencent_lbs/events:location"] as EventChannel.StreamHandler

    /** The device's GPS reports this position. */
    fun feed(latitude: Double, longitude: Double, time: Long) {
        val location = Location(LocationManager.GPS_PROVIDER)
        location.latitude = latitude
        location.longitude = longitude
        location.accuracy = 5f
        location.time = time
        // Elapsed realtime follows the time converted from ms to ns: 1000 ms gives 1_000_000_000
        // ns.
        location.elapsedRealtimeNanos = time * 1_000_000
        shadowOf(activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(location)
        // Idling the main looper runs the queued listener callbacks, so the fix has reached the
        // plugin by the time feed returns.
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** Records what the plugin answers on a call or sends on the stream; an error as "error code: message". */
class Answers : ArrayList<Any?>(), MethodChannel.Result, EventChannel.EventSink {
    override fun success(result: Any?) {
        add(result)
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        add("error $errorCode: $errorMessage")
    }

    override fun notImplemented() {
        add("notImplemented")
    }
}
