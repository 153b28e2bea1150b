/*
 * Completes an interstitial load once the network returns an ad. The response is reported to
 * stats, wrapped in an InterstitialAdHolder and an InterstitialAdImpl, passed to the config's
 * adLoadListener and stored on the loader. Preloading the creative's CDN video comes last and is
 * best-effort.
 */
package com.kwai.network.core

import com.kuaishou.commercial.utility.ioc.ServiceManager
import com.kwai.network.framework.adCommon.model.KNAdInfo
import com.kwai.network.sdk.loader.business.interstitial.data.KwaiInterstitialAdRequest

class AdLoadCallback(
    val loader: InterstitialAdLoader,
    val request: KwaiInterstitialAdRequest
) : RequestCallback<Any?> {

    override fun onResult(response: Any?) {

        // Unchecked cast: a response of any other type throws here, before anything is reported.
        response as KNAdInfo

        AdLogger.info("KwaiInterstitialAdLoader", "loadAd finish" + response)

        val knPackInfo = response.knPackInfo
        // False when knPackInfo is null or riaidBase64Str is empty; the load is still reported as
        // a success, and only the message changes.
        val hasNativeLib = !knPackInfo?.riaidBase64Str.isNullOrEmpty()
        val msg = if (hasNativeLib) "load success" else "riaid is not valid，empty"

        StatsReporter.reportLoad(loader.trackId, response.creativeId, true, hasNativeLib, msg)

        InterstitialLogger.logInfo(loader.trackId, "interstitial request success")

        val adConfig = loader.adConfig

        val adHolder = InterstitialAdHolder(response, adConfig, request)
        val ad = InterstitialAdImpl(adHolder)
        loader.adConfig.adLoadListener.onAdLoadSuccess(loader.trackId, ad)
        // Set after the listener call, so code run inside onAdLoadSuccess does not yet see this ad
        // on the loader.
        loader.ad = ad

        val trackId = loader.trackId
        val url = response.knPackInfo?.videoInfo?.cdn?.url
        if (url.isNullOrEmpty()) {
            InterstitialLogger.logError(trackId, "video preload url is null or empty")
            return
        }
        try {
            InterstitialLogger.logInfo(trackId, "tryPreloadVideo url = $url")
            // Nothing happens if no VideoPreloadService is registered, and any exception is only
            // logged.
            ServiceManager.get(VideoPreloadService::class.java)?.preload(
                ServiceManager.getContext(),
                url,
                0L
            )
        } catch (ex: Exception) {
            InterstitialLogger.logError(trackId, "tryPreloadVideo Fail", ex)
        }

    }
}
