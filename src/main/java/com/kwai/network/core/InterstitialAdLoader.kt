/*
 * Loads one interstitial ad per loader instance. loadAd assigns a track id, notifies the listener
 * and sends the request through AdNetworkRequester. AdLoadCallback handles success and
 * AdLoadFailedCallback handles failure, and AdLoadCallback later stores the created ad in `ad`.
 * While trackId is non-empty, any further loadAd call is rejected with REQUEST_TIMES_ERROR.
 */
package com.kwai.network.core

import com.kwai.network.sdk.constant.KwaiError
import com.kwai.network.sdk.loader.business.interstitial.data.KwaiInterstitialAd
import com.kwai.network.sdk.loader.business.interstitial.data.KwaiInterstitialAdConfig
import com.kwai.network.sdk.loader.business.interstitial.data.KwaiInterstitialAdRequest
import com.kwai.network.sdk.loader.common.KwaiAdRequest
import com.kwai.network.sdk.loader.common.interf.IKwaiAdLoader

import org.json.JSONObject

class InterstitialAdLoader(val adConfig: KwaiInterstitialAdConfig) :
    IKwaiAdLoader<KwaiAdRequest> {

    /**
     * Non-null and non-empty from the first loadAd on; it doubles as the busy flag checked at the
     * top of loadAd.
     */
    var trackId: String? = null

    var ad: KwaiInterstitialAd? = null

    override fun loadAd(request: KwaiAdRequest) {
        // Unchecked cast: any other KwaiAdRequest type throws ClassCastException.
        val req = request as KwaiInterstitialAdRequest
        if (!trackId.isNullOrEmpty()) { //加载中
            InterstitialLogger.logError(trackId,"loadAd error:"+ KwaiError.REQUEST_TIMES_ERROR.msg)
            adConfig.adLoadListener.onAdLoadFailed(
                trackId,
                KwaiError.REQUEST_TIMES_ERROR
            )
            return
        }
        trackId = TrackIdGenerator.generate(req.tagId)
        adConfig.adLoadListener.onAdLoadStart(trackId)

        // Stores the track id in the request's extParams, keyed by the request's hash code as a
        // string; a null id is stored as "".
        req.extParams[req.hashCode().toString()] = trackId ?: ""

        InterstitialLogger.logInfo(trackId, "interstitial start loadAd")

        Loggers.reporter.log("alliance_request_start", JSONObject().apply {
            put("track_id", trackId)
        })
        val body = AdNetworkRequester.build(req)
        // The same failure callback is passed to wrap and to enqueue.
        val failedCallback = AdLoadFailedCallback(this)
        val httpRequest = AdNetworkRequester.wrap(body, req, cache = false, failedCallback)
        AdNetworkRequester.enqueue(httpRequest, AdLoadCallback(this, req), failedCallback)
    }

    override fun release() {
        // The key is the ad's hash code as a string, or "0" when no ad has been set.
        InterstitialTracker.untrack(
            (ad?.hashCode() ?: 0).toString(),
            InterstitialAdHolder::class.java
        )
    }

}
