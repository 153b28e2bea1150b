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
     * Looks up extParams under the request's hashCode, falling back to an empty string when
     * absent.
     */
    val riaid: String = adRequest.extParams.get(adRequest.hashCode().toString()) ?: ""

    /**
     * The riaid model is parsed on first access only.
     */
    val riaidLazy = lazy {
        adInfo.knPackInfo?.riaidBase64Str.toRiaidModel()
    }
}
