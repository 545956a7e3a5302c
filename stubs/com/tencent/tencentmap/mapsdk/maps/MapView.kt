// Stand-in for the Tencent map SDK (a renderer), not Tencent's code: a plain view in one solid colour.
package com.tencent.tencentmap.mapsdk.maps

import android.content.Context
import android.graphics.Color
import android.view.View

class MapView(context: Context) : View(context) {
    var destroyed = false
        private set

    init {
        setBackgroundColor(Color.rgb(170, 211, 223))
    }

    fun onDestroy() {
        destroyed = true
    }
}

object TencentMapInitializer {
    var agreed = false
        private set

    @JvmStatic
    fun setAgreePrivacy(agree: Boolean) {
        agreed = agree
    }
}
