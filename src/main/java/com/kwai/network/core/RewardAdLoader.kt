/*
 * Loads a single reward ad per loader instance and reports progress through the config's load
 * listener. loadAd assigns a track id, announces the start, and logs and reports a request event.
 * It then hands the request to AdRequestManager. On success the data is wrapped in a RewardAdImpl,
 * kept in rewardAd and passed to onRewardAdCached, and every failure goes to onAdLoadFailed.
 * release only looks up the cached data and logs it.
 */
package com.kwai.network.core

import com.kwai.network.sdk.constant.KwaiError
import com.kwai.network.sdk.loader.business.reward.data.KwaiRewardAdConfig
import com.kwai.network.sdk.loader.business.reward.data.KwaiRewardAdRequest
import com.kwai.network.sdk.loader.common.KwaiAdRequest
import com.kwai.network.sdk.loader.common.interf.IKwaiAdLoader

import org.json.JSONObject

/**
 * 激励广告的 IKwaiAdLoader 实现类
 */
class RewardAdLoader(adConfig: KwaiRewardAdConfig) : IKwaiAdLoader<KwaiAdRequest> {
    val adConfig: KwaiRewardAdConfig
    var rewardAd: RewardAdImpl? = null
    var trackId: String? = null

    init {
        this.adConfig = adConfig
    }

    override fun loadAd(adRequest: KwaiAdRequest) {

        val request = adRequest as KwaiRewardAdRequest
        // A non-empty trackId means loadAd already ran on this instance, whether or not that run
        // succeeded, so every later call fails with REQUEST_TIMES_ERROR.
        if (!trackId.isNullOrEmpty()) {
            AdLogger.logError(trackId, KwaiError.REQUEST_TIMES_ERROR.msg)
            adConfig.getAdLoadListener().onAdLoadFailed(trackId, KwaiError.REQUEST_TIMES_ERROR)
            return
        }

        trackId = TrackIdGenerator.generate(request.tagId)
        adConfig.getAdLoadListener().onAdLoadStart(trackId)
        // The track id is stored in the request's extra params under the request's hash code, with
        // an empty string used if trackId is null.
        request.extParams[request.hashCode().toString()] = trackId ?: ""
        AdLogger.logInfo(trackId, "reward start loadAd")

        val track = JSONObject().apply {
            trackId?.run { put("track_id", trackId) }
        }
        Loggers.reporter.report("alliance_request_start", track)

        val failedCallback: (KwaiError) -> Unit = { t ->
            adConfig.getAdLoadListener().onAdLoadFailed(trackId, t)
        }
        AdRequestManager.handleResult(
            AdRequestManager.requestAd(
                AdRequestManager.createRequestParams(request),
                request,
                true,
                failedCallback
            ),
            { adData ->
                AdLogger.logInfo(trackId, "moreAdData success")
                RewardAdImpl(RewardAdData(
                    this,
                    request,
                    adData
                )).let {
                    rewardAd = it
                    adConfig.getAdLoadListener().onRewardAdCached(trackId, it)
                }
            },
            failedCallback
        )
    }

    override fun release() {
        // A null rewardAd hashes to 0 through Kotlin's nullable hashCode, so the lookup still
        // runs.
        val cachedAd = InterstitialTracker.get(
            rewardAd.hashCode().toString(),
            RewardAdData::class.java
        )
        AdLogger.logInfo(cachedAd?.trackId, "release rewardAd")
    }
}
