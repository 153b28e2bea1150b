/*
 * Serves the reward ad on AdNetworkRequester's path with a different endpoint. It builds the same
 * body and enqueues through the same service, but posts to /rest/n/ad/reward, and handleResult
 * casts each result to KNAdInfo before passing it on.
 */
package com.kwai.network.core

import com.kwai.network.framework.adCommon.model.KNAdInfo
import com.kwai.network.sdk.constant.KwaiError
import com.kwai.network.sdk.loader.common.KwaiAdRequest
import org.json.JSONObject

/** The reward ad's requests, on the interstitial one's network path. */
object AdRequestManager {
    private const val PATH = "/rest/n/ad/reward"

    fun createRequestParams(request: KwaiAdRequest): JSONObject = AdNetworkRequester.build(request)

    fun requestAd(params: JSONObject, request: KwaiAdRequest, cache: Boolean, failed: (KwaiError) -> Unit) =
        HttpService.HttpRequest(PATH, params.toString())

    fun handleResult(request: HttpService.HttpRequest, onAd: (KNAdInfo) -> Unit, failed: (KwaiError) -> Unit) =
        AdNetworkRequester.enqueue(request, { onAd(it as KNAdInfo) }, failed)
}
