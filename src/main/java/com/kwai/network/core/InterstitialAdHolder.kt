package com.kwai.network.core

import com.kwai.network.framework.adCommon.model.KNAdInfo
import com.kwai.network.sdk.loader.business.interstitial.data.KwaiInterstitialAdConfig
import com.kwai.network.sdk.loader.business.interstitial.data.KwaiInterstitialAdRequest

/**
 * Holds one loaded interstitial ad with its config and request.
 */
class InterstitialAdHolder(
    var adInfo: KNAdInfo,
    var adConfig: KwaiInterstitialAdConfig,
    var adRequest: KwaiInterstitialAdRequest
) {
    var hasShown = false

    /**
     * The track id that the loader stored in extParams under the request's hashCode, or an empty
     * string when absent.
     */
    val trackId: String = adRequest.extParams.get(adRequest.hashCode().toString()) ?: ""

    /**
     * The riaid model is parsed on first access only.
     */
    val riaidLazy = lazy {
        adInfo.knPackInfo?.riaidBase64Str.toRiaidModel()
    }
}
