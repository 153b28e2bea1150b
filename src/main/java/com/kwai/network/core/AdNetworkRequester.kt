/*
 * Turns an ad request into a network call in three steps. build makes the body from tagId and
 * extParams, wrap posts that body to the interstitial path, and enqueue hands the request to the
 * registered HttpService with a RewardAdNetCallback that parses the answer's data as KNData.
 */
package com.kwai.network.core

import com.kuaishou.commercial.utility.ioc.ServiceManager
import com.kwai.network.framework.adCommon.model.KNAdInfo
import com.kwai.network.framework.adCommon.model.KNData
import com.kwai.network.sdk.constant.KwaiError
import com.kwai.network.sdk.loader.common.KwaiAdRequest
import org.json.JSONObject

/** Sends ad requests to the ad server; the first ad of the answer goes to the callback. */
object AdNetworkRequester {
    private const val PATH = "/rest/n/ad/interstitial"

    fun build(request: KwaiAdRequest): JSONObject =
        JSONObject().put("tagId", request.tagId).put("extParams", JSONObject(request.extParams.toMap()))

    fun wrap(body: JSONObject, request: KwaiAdRequest, cache: Boolean, failed: (KwaiError) -> Unit) =
        HttpService.HttpRequest(PATH, body.toString())

    fun enqueue(request: HttpService.HttpRequest, callback: RequestCallback<Any?>, failed: (KwaiError) -> Unit) {
        // With no HttpService registered, nothing is sent and neither callback runs.
        ServiceManager.get(HttpService::class.java)?.enqueue(
            request,
            RewardAdNetCallback(RequestCallback<KNAdInfo> { callback.onResult(it) }, { failed(it as KwaiError) }, KNData::class.java)
        )
    }
}
