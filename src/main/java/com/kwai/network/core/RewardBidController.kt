package com.kwai.network.core

import com.kwai.network.sdk.loader.common.interf.IKwaiBidController
import org.json.JSONObject

class RewardBidController(private val rewardData: RewardAdData) : IKwaiBidController {

    /** Sends the non-empty URLs of the first track entry of actionType, or the failure event. */
    private fun sendAdTrack(actionType: Int) {
        EventLog.logDebug(rewardData.trackId, "sendAdTrack $actionType")
        val urls = rewardData.adInfo.adTrackInfo?.firstOrNull { it.actionType == actionType }
            ?.adTrackUrl?.filter { it.url.isNotEmpty() }.orEmpty()
        urls.forEach { TrackReporter.report(TrackRequest(it.url), emptyMap()) }
        if (urls.isEmpty()) {
            Loggers.reward.trackFailed("alliance_ad_log_failed", JSONObject().apply {
                put("track_id", rewardData.trackId)
                put("creative_id", rewardData.adInfo.creativeId)
                put("msg", "$actionType")
            })
        }
    }

    override fun sendBidWin() = sendAdTrack(1301)

    override fun sendBidLose() = sendAdTrack(1302)
}
