/*
 * Reports bid outcomes for an interstitial ad by firing the tracking URLs that its ad info lists
 * for an action type. When nothing could be sent, it logs a failure event instead.
 */
package com.kwai.network.core

import android.text.TextUtils
import com.kwai.network.framework.adCommon.model.AdTrackInfo
import com.kwai.network.framework.adCommon.model.KNAdInfo
import com.kwai.network.sdk.loader.common.interf.IKwaiBidController
import org.json.JSONObject

class InterstitialBidController(private val trackId: String?, private val adInfo: KNAdInfo) : IKwaiBidController {

    constructor(interstitialData: InterstitialAdHolder) : this(interstitialData.trackId, interstitialData.adInfo)

    private fun sendAdTrack(actionType: Int) {
        val creativeId = adInfo.creativeId
        val trackInfoList: List<AdTrackInfo>? = adInfo.adTrackInfo
        val toMap: HashMap<String, String> = HashMap()
        var successSend = false
        // Only the first track info with a matching action type is used. Each non-empty URL in it
        // is reported with an empty extra map.
        trackInfoList?.firstOrNull {
            actionType == it.actionType
        }?.let trackInfo@{ trackInfo ->
            if (trackInfo.adTrackUrl == null) {
                return@trackInfo
            }
            for (adTrackUrl in trackInfo.adTrackUrl) {
                if (!TextUtils.isEmpty(adTrackUrl.url)) {
                    TrackReporter.report(TrackRequest(adTrackUrl.url), toMap)
                    successSend = true
                }
            }
        }
        // Covers every way nothing is sent: no track list, no matching entry, a null URL list, or
        // only empty URLs. msg carries the action type.
        if (!successSend) {
            val obj = JSONObject().apply {
                put("track_id", trackId)
                put("creative_id", creativeId)
                put("msg", "$actionType")
            }
            Loggers.interstitial.trackFailed("alliance_ad_log_failed", obj)
        }
    }

    override fun sendBidLose() {
        InterstitialLogger.logDebug(trackId, "sendBidLose")
        sendAdTrack(1302)
    }

    override fun sendBidWin() {
        InterstitialLogger.logDebug(trackId, "sendBidWin")
        sendAdTrack(1301)
    }

}
