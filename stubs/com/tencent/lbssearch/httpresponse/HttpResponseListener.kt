// Replacement for the Tencent search service, not Tencent's code: how an answer comes back.
package com.tencent.lbssearch.httpresponse

interface HttpResponseListener<T> {
    fun onSuccess(statusCode: Int, result: T)

    fun onFailure(statusCode: Int, message: String?, throwable: Throwable?)
}
