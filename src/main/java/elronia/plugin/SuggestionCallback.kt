/*
 * Answers a suggestion search on the method call's Result: a success becomes a list of maps, one
 * per suggestion, with the address fields and flattened coordinates, and a failure becomes an
 * error.
 */
package elronia.plugin

import com.tencent.lbssearch.`object`.result.SuggestionResultObject
import com.tencent.lbssearch.httpresponse.HttpResponseListener
import io.flutter.plugin.common.MethodChannel.Result

/** 关键词提示结果：成功时回复提示列表，失败时回复错误 */
class SuggestionCallback(private val result: Result) : HttpResponseListener<SuggestionResultObject> {
    override fun onSuccess(statusCode: Int, result: SuggestionResultObject) {
        this.result.success(result.data.map {
            mapOf(
                "title" to it.title,
                "address" to it.address,
                "province" to it.province,
                "city" to it.city,
                "district" to it.district,
                "latitude" to it.latLng.latitude,
                "longitude" to it.latLng.longitude,
            )
        })
    }

    /**
     * The status code becomes the error code as text, so 400 gives "400"; the throwable is not
     * passed on.
     */
    override fun onFailure(statusCode: Int, message: String?, throwable: Throwable?) {
        result.error("$statusCode", message, null)
    }
}
