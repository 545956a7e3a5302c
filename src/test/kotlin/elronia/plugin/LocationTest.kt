/*
 * Checks the location calls end to end through Host, with positions fed through Robolectric's GPS.
 * Each test gets a fresh Host and resets the location SDK's privacy consent, because that flag is
 * static in the location manager and would otherwise carry over from an earlier test. icon holds
 * the bytes decoded from the Base64 text and is given to calls that take a notification icon.
 * notifications reads back the title and text of every posted notification.
 */
package elronia.plugin

import android.app.Notification
import android.app.NotificationManager
import callback.LocationCallback
import com.tencent.map.geolocation.TencentLocationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class LocationTest {
    private val host = Host().also { TencentLocationManager.setUserAgreePrivacy(false) }
    private val icon = Base64.getDecoder()
        .decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR4nGNgYGD4DwABBAEAX+XDSwAAAABJRU5ErkJggg==")

    private fun notifications() =
        shadowOf(host.activity.getSystemService(NotificationManager::class.java)).allNotifications
            .map { it.extras.getString(Notification.EXTRA_TITLE) to it.extras.getString(Notification.EXTRA_TEXT) }

    private fun position(it: Any?) = (it as Map<*, *>).let { m -> m["latitude"] to m["longitude"] }

    @Test
    fun locationAnswersOnceWithTheFedPositionOnlyAfterPrivacyConsent() {
        // Before consent the manager returns 4, so the call answers that error at once, and the
        // fix fed next reaches no listener.
        assertEquals(listOf("error 4: location request failed"), host.call("location"))
        host.feed(1.0, 2.0, 1000)
        host.call("setUserAgreePrivacy")
        // After consent the call answers nothing at once. Of the two fixes fed next only the first
        // arrives, because LocationListener removes itself after answering.
        val answers = host.call("location", mapOf("level" to 3))
        host.feed(39.9, 116.4, 2000)
        host.feed(31.2, 121.5, 9000)
        assertEquals(1, answers.size)
        assertEquals(39.9 to 116.4, position(answers[0]))
        assertEquals(5f, (answers[0] as Map<*, *>)["accuracy"])
        // The config-change detach leaves the plugin with no activity, so a new location call
        // fails before asking for a fix.
        host.plugin.onDetachedFromActivityForConfigChanges()
        assertEquals(listOf("error activity: activity is null"), host.call("location"))
    }

    @Test
    fun requestLocationUpdatesStreamsEachPositionAndShowsTheNotification() {
        host.call("setUserAgreePrivacy")
        host.streamHandler.onListen(null, host.events)
        val args = mapOf("interval" to 1000, "notificationTitle" to "定位", "notificationText" to "运行中", "notificationIcon" to icon)
        // The call answers null at once. A notification appears because title, text and icon are
        // all given, and with the sink set both fixes stream in the order fed.
        assertEquals(listOf(null), host.call("requestLocationUpdates", args))
        assertEquals(listOf("定位" to "运行中"), notifications())
        host.feed(39.9, 116.4, 2000)
        host.feed(31.2, 121.5, 9000)
        assertEquals(listOf(39.9 to 116.4, 31.2 to 121.5), host.events.map(::position))
    }

    @Test
    fun requestLocationUpdatesWithoutAllNotificationArgumentsShowsNoNotification() {
        // The icon is missing, so nothing is posted even though title and text are present.
        host.call("requestLocationUpdates", mapOf("notificationTitle" to "定位", "notificationText" to "运行中"))
        assertEquals(listOf<Any?>(), notifications())
    }

    @Test
    fun noPositionReachesTheListenerAfterCancelLocationUpdatesOrAfterItCancels() {
        host.call("setUserAgreePrivacy")
        host.streamHandler.onListen(null, host.events)
        // The first request is stopped at the manager by cancelLocationUpdates. The second is
        // stopped on the Flutter side, because onCancel clears the sink and LocationCallback drops
        // what comes after. The events list therefore stays empty.
        host.call("requestLocationUpdates")
        assertEquals(listOf(null), host.call("cancelLocationUpdates"))
        host.feed(39.9, 116.4, 2000)
        host.call("requestLocationUpdates")
        host.streamHandler.onCancel(null)
        host.feed(31.2, 121.5, 9000)
        assertEquals(listOf<Any?>(), host.events)
    }

    @Test
    fun foregroundLocationShowsAndRemovesTheNotificationAndWantsAnIcon() {
        // A call without an icon is refused before anything is shown.
        assertEquals(listOf("error icon: icon is null"), host.call("enableForegroundLocation", mapOf("title" to "t")))
        assertEquals(listOf(null), host.call("enableForegroundLocation", mapOf("title" to "定位", "text" to "运行中", "icon" to icon)))
        assertEquals(listOf("定位" to "运行中"), notifications())
        // Removing the notification shows that disable cancels it under the id it was shown with.
        assertEquals(listOf(null), host.call("disableForegroundLocation"))
        assertTrue(notifications().isEmpty())
    }

    @Test
    fun aLocationErrorAnswersTheCallAndReachesTheStream() {
        val answers = Answers()
        // Listeners built directly, with no manager, test both routes of LocationCallback: type 1
        // answers the given Answers, and type 2 reaches the sink set just after. Error 2 becomes
        // code "2" in both.
        LocationListener(null, LocationCallback(answers, 1)).onLocationChanged(null, 2, "no fix")
        host.streamHandler.onListen(null, host.events)
        LocationListener(null, LocationCallback(host.plugin, 2)).onLocationChanged(null, 2, "no fix")
        assertEquals(listOf("error 2: no fix"), answers)
        assertEquals(listOf("error 2: no fix"), host.events)
    }
}
