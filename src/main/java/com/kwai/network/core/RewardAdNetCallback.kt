/*
 * Acts as the HTTP callback for the reward ad request. On success it takes the first ad of the
 * KNData response, reports it through AdReporter and passes it to requestCallback. A missing ad
 * goes to the callback lambda as KwaiError.NO_FILL, and an HTTP failure goes there as an error
 * built from the response code and message.
 */
package com.kwai.network.core

import com.kuaishou.commercial.utility.ioc.ServiceManager
import com.kwai.network.core.HttpService.HttpCallback
import com.kwai.network.core.HttpService.HttpRequest
import com.kwai.network.core.HttpService.Response.HttpResponse
import com.kwai.network.framework.adCommon.model.KNAdInfo
import com.kwai.network.framework.adCommon.model.KNData
import com.kwai.network.sdk.constant.KwaiError

class RewardAdNetCallback(
    val requestCallback: RequestCallback<KNAdInfo>,
    val callback: (Any) -> Unit, info: Class<*>
) : HttpCallback(info) {

    override fun onSuccess(request: HttpRequest, response: Any?, httpResponse: HttpResponse) {
        // The cast is nullable, so a null body reaches handleResponse and ends up as NO_FILL.
        handleResponse(response as KNData?, httpResponse)
    }

    override fun onFailure(request: HttpRequest, e: Exception, httpResponse: HttpResponse) {
        AdLogger.info("InterstitialRewardAdNet", "onFailure httpResponse:${httpResponse.code} ${httpResponse.message}")
        callback(AdErrors.create(httpResponse.code, httpResponse.message))
    }

    fun handleResponse(response: KNData?, httpResponse: HttpResponse) {
        // Only the first ad is used; an empty or missing adInfoList yields null.
        val knAdInfo = response?.adInfoList?.firstOrNull()
        if (knAdInfo == null) {
            callback(KwaiError.NO_FILL)
            return
        }

        AdInfoWrapper(knAdInfo).apply {
            ServiceManager.get(AdReporter::class.java)?.report(knAdInfo, "knAdInfo", this)
        }
        requestCallback.onResult(knAdInfo)
    }


}
