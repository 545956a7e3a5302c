/*
 * Walks through the plugin once, as a Flutter app would, and prints every answer and event instead
 * of asserting. It subscribes to the stream, consents to privacy, asks for one fix and feeds it,
 * and streams two more fixes before cancelling. It then runs a suggestion search and opens a map
 * app twice: first Tencent Maps, with a launcher activity registered for it, then Baidu Maps,
 * which has none.
 */
package elronia.plugin

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The start: does the Flutter host's part (mvn -q test -Dtest=HostExample) and prints each answer and event. */
@RunWith(RobolectricTestRunner::class)
class HostExample {
    @Test
    fun run() {
        ShadowLog.stream = System.out
        val host = Host()
        fun send(method: String, arguments: Map<String, Any?>? = null) =
            host.call(method, arguments).also { println("$method -> $it") }
        // Listening first makes the streamed fixes land in host.events.
        host.streamHandler.onListen(null, host.events)
        send("setUserAgreePrivacy")
        // The answer list is still empty here; the fix fed next is added to it, as the following
        // println shows.
        val fix = send("location")
        host.feed(39.908823, 116.39747, 1000)
        println("location answered -> $fix")
        send("requestLocationUpdates", mapOf("interval" to 1000))
        host.feed(39.902842, 116.427341, 3000)
        host.feed(31.249601, 121.455704, 5000)
        send("cancelLocationUpdates")
        println("events -> ${host.events}")
        send("suggestSearch", mapOf("keyword" to "站", "region" to "北京"))
        val tencentMap = ComponentName("com.tencent.map", "com.tencent.map.Main")
        shadowOf(host.activity.packageManager).apply {
            addActivityIfNotPresent(tencentMap)
            addIntentFilterForActivity(tencentMap, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        send("openMapApp", mapOf("longitude" to 116.39747, "latitude" to 39.908823, "title" to "天安门", "subtitle" to "北京", "idx" to 0))
        // Reads back the intent the first openMapApp started, to show its action, URI and target
        // package.
        shadowOf(host.activity).nextStartedActivity.let { println("started -> ${it.action} ${it.dataString} ${it.`package`}") }
        send("openMapApp", mapOf("longitude" to 116.39747, "latitude" to 39.908823, "title" to "天安门", "idx" to 1))
    }
}
