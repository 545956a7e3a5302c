// Replacement for the Tencent search service, not Tencent's code: a suggestion answer.
package com.tencent.lbssearch.`object`.result

import com.tencent.tencentmap.mapsdk.maps.model.LatLng

class SuggestionResultObject(val data: List<SuggestionData>) {
    class SuggestionData(
        val title: String,
        val address: String,
        val province: String,
        val city: String,
        val district: String,
        val latLng: LatLng,
    )
}
