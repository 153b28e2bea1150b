package com.kwai.network.core

import com.kwai.network.framework.adCommon.model.KNAdInfo
import com.kwai.network.sdk.loader.business.reward.data.KwaiRewardAdRequest

/** One loaded reward ad: its data, track id, page model and the app's ad listener. */
class RewardAdData(loader: RewardAdLoader, request: KwaiRewardAdRequest, val adInfo: KNAdInfo) {
    /**
     * Looked up under the request's hash code as a string; null when absent.
     */
    val trackId: String? = request.extParams[request.hashCode().toString()]
    val listener = loader.adConfig.adListener
    /**
     * Decoded on first access only; later reads get the same model, possibly null.
     */
    val riaidModel = lazy { adInfo.knPackInfo?.riaidBase64Str.toRiaidModel() }
    var repeatShow = false
}
