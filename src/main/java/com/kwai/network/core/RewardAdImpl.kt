/*
 * Wraps reward ad data as the public reward ad. Readiness checks the data's RIAID model. Showing
 * logs the event, tracks the data in InterstitialTracker and opens KwaiRewardFragment in an empty
 * shell activity, passing the data's hashCode as text.
 */
package com.kwai.network.core

import android.app.Activity
import com.kwai.network.feature.reward.kwai.KwaiRewardFragment
import com.kwai.network.framework.adCommon.activity.AllianceEmptyShellActivity
import com.kwai.network.sdk.loader.business.reward.data.KwaiRewardAd
import com.kwai.network.sdk.loader.common.interf.IKwaiBidController
import org.json.JSONObject

class RewardAdImpl(rewardData: RewardAdData) : KwaiRewardAd {

    /**
     * Created on the first getBidController call and reused after that.
     */
    private val bidController = lazy { RewardBidController(rewardData) }

    var shown = false

    val rewardData: RewardAdData = rewardData

    override fun getBidController(): IKwaiBidController {
        return bidController.value
    }

    /** The data's key in InterstitialTracker, so the loader's release finds it. */
    override fun hashCode() = rewardData.hashCode()

    override fun getPrice(): String {
        return rewardData.adInfo.price ?: ""
    }

    override fun isReady(): Boolean {
        val result = isRiaidValid("alliance_reward", rewardData.riaidModel.value)
        TrackLogger.log(rewardData.trackId, "reward riaid = $result " + "showed = $shown")
        // An ad is ready only once: after show it reports not ready, even if its model is valid.
        return result && !shown
    }

    override fun show(activity: Activity) {
        // A second show still goes ahead but marks the data as a repeat show.
        if (shown) {
            rewardData.repeatShow = true
        }
        shown = true
        TrackLogger.log(rewardData.trackId, "showRewardAd")
        val trackId = rewardData.trackId
        val creativeId = rewardData.adInfo.creativeId
        val jsonObject = JSONObject()
        // A null id is left out of the page event rather than written as null.
        if (trackId != null) {
            jsonObject.put("track_id", trackId)
        }
        if (creativeId != null) {
            jsonObject.put("creative_id", creativeId.toLong())
        }
        Loggers.pageLogger.logEvent("alliance_page_show_start", jsonObject)
        InterstitialTracker.trackShow(rewardData)
        AllianceEmptyShellActivity.start(
            activity, KwaiRewardFragment::class.java, mapOf(
                "key_reward_data" to rewardData.hashCode()
                    .toString()
            )
        )
    }

}
