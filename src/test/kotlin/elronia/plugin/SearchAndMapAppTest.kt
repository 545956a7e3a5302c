/*
 * Checks the suggestion search against the stub's table of places, and the launch of map apps.
 * openMapApp answers true here only for a package that Robolectric's package manager knows with a
 * launcher activity. Each case registers one before calling, then reads the started intent back
 * from the activity's shadow.
 */
package elronia.plugin

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchAndMapAppTest {
    private val host = Host()

    @Test
    fun suggestSearchGivesTheRegionsMatchesAndRefusesABlankKeyword() {
        // "站" with region "北京" matches only 北京站 and 北京西站; 上海站 also holds the keyword, but neither
        // its city nor its province holds the region.
        val found = host.call("suggestSearch", mapOf("keyword" to "站", "region" to "北京")).single() as List<*>
        assertEquals(listOf("北京站", "北京西站"), found.map { (it as Map<*, *>)["title"] })
        assertEquals(39.894835, (found[1] as Map<*, *>)["latitude"])
        // A keyword of one space counts as blank, so the search fails with the stub's 400.
        assertEquals(listOf("error 400: keyword is required"), host.call("suggestSearch", mapOf("keyword" to " ")))
    }

    @Test
    fun openMapAppViewsTheSchemeUriInEachInstalledApp() {
        val expected = listOf(
            "com.tencent.map" to "qqmap://map/marker?marker=coord:39.9,116.4;title:天安门;addr:北京",
            "com.baidu.BaiduMap" to "baidumap://map/marker?location=39.9,116.4&title=天安门&content=北京&coord_type=gcj02",
            "com.autonavi.minimap" to "androidamap://viewMap?sourceApplication=appname&lat=39.9&lon=116.4&dev=0&poiname=天安门",
        )
        val packages = shadowOf(host.activity.packageManager)
        // idx follows MapApp order, 0 Tencent, 1 Baidu and 2 Amap, which is the order of the
        // expected list.
        expected.forEachIndexed { idx, (pkg, uri) ->
            val app = ComponentName(pkg, "$pkg.Main")
            packages.addActivityIfNotPresent(app)
            packages.addIntentFilterForActivity(app, IntentFilter(Intent.ACTION_MAIN).apply {
                addCategory(Intent.CATEGORY_LAUNCHER)
            })
            val args = mapOf("longitude" to 116.4, "latitude" to 39.9, "title" to "天安门", "subtitle" to "北京", "idx" to idx)
            assertEquals(listOf(true), host.call("openMapApp", args))
            val started = shadowOf(host.activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, started.action)
            assertEquals(uri, started.dataString)
            assertEquals(pkg, started.`package`)
            // Only the NEW_TASK bit is compared, so other flags on the intent don't affect the
            // check.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    @Test
    fun openMapAppAnswersFalseForAnAppNotInstalledOrNoIdx() {
        // With idx 1 but no Baidu app registered the answer is false, and without idx it is false
        // too; neither case starts an activity.
        assertEquals(listOf(false), host.call("openMapApp", mapOf("idx" to 1)))
        assertEquals(listOf(false), host.call("openMapApp", mapOf("title" to "x")))
        assertNull(shadowOf(host.activity).nextStartedActivity)
    }

    @Test
    fun searchInCityAndCanOpenMapAppAnswerAsCoded() {
        // searchInCity answers an empty string and canOpenMapApp answers false, whatever the
        // arguments.
        assertEquals(listOf(""), host.call("searchInCity", mapOf("city" to "北京", "keyword" to "站")))
        assertEquals(listOf(false), host.call("canOpenMapApp"))
    }
}
