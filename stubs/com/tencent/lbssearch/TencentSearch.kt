// Replacement for the Tencent search service (a server that can't be had), not Tencent's code: it answers
// suggestions from a small table of real places of its own.
package com.tencent.lbssearch

import android.content.Context
import com.tencent.lbssearch.httpresponse.HttpResponseListener
import com.tencent.lbssearch.`object`.param.SuggestionParam
import com.tencent.lbssearch.`object`.result.SuggestionResultObject
import com.tencent.lbssearch.`object`.result.SuggestionResultObject.SuggestionData
import com.tencent.tencentmap.mapsdk.maps.model.LatLng

class TencentSearch(context: Context?) {
    /** Places whose title or address holds the keyword and, when a region is given, whose city or province holds it. */
    fun suggestion(param: SuggestionParam, listener: HttpResponseListener<SuggestionResultObject>) {
        val keyword = param.keyword
        if (keyword.isNullOrBlank()) {
            listener.onFailure(400, "keyword is required", null)
            return
        }
        val region = param.region.orEmpty()
        val found = PLACES.filter {
            (keyword in it.title || keyword in it.address) && (region in it.city || region in it.province)
        }
        listener.onSuccess(0, SuggestionResultObject(found))
    }

    private companion object {
        val PLACES = listOf(
            SuggestionData("北京站", "北京市东城区毛家湾胡同甲13号", "北京市", "北京市", "东城区", LatLng(39.902842, 116.427341)),
            SuggestionData("北京西站", "北京市丰台区莲花池东路118号", "北京市", "北京市", "丰台区", LatLng(39.894835, 116.321973)),
            SuggestionData("天安门", "北京市东城区东长安街", "北京市", "北京市", "东城区", LatLng(39.908823, 116.39747)),
            SuggestionData("上海站", "上海市静安区秣陵路303号", "上海市", "上海市", "静安区", LatLng(31.249601, 121.455704)),
            SuggestionData("东方明珠", "上海市浦东新区世纪大道1号", "上海市", "上海市", "浦东新区", LatLng(31.239703, 121.499718)),
            SuggestionData("广州塔", "广东省广州市海珠区阅江西路222号", "广东省", "广州市", "海珠区", LatLng(23.106414, 113.324553)),
        )
    }
}
