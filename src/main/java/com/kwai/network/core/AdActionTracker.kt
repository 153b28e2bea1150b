/*
 * Turns an action event into tracking reports for one ad. handleAction reads the event's action
 * type and merges the current play time with the event's parameters. It notifies the listener when
 * the type is 23, then reports each non-empty URL of the first track entry whose type matches. If
 * nothing is reported, it logs a failure event with the track id, creative id and action type.
 */
package com.kwai.network.core

import android.text.TextUtils
import com.kwai.network.framework.adCommon.model.AdTrackInfo
import com.kwai.network.framework.adCommon.model.KNAdInfo
import com.kwai.network.sdk.loader.business.interstitial.interf.IKwaiInterstitialAdListener
import org.json.JSONObject

class AdActionTracker(
    @JvmField val adInfo: KNAdInfo?,
    @JvmField val trackId: String?,
    @JvmField val listener: IKwaiInterstitialAdListener?,
    @JvmField val playTimeProvider: () -> Long,
) : ActionHandler {

    override fun handleAction(action: ActionEvent) {
        val actionParams = action.params
        val actionType = ActionUtils.parseActionType(actionParams?.get("ACTION_TYPE"))

        // 构建跟踪参数
        val trackParams = linkedMapOf<String, String>().apply {
            put("PLAY_TIME", playTimeProvider().toString())
            // Added after PLAY_TIME, so an event parameter with that same key overrides the
            // provider's value.
            actionParams?.let { putAll(it) }
        }

        // 播放完成回调
        if (actionType == 23) {
            listener?.onAdPlayComplete()
        }

        // 上报跟踪事件
        var hasValidTrackUrl = false
        val creativeId = adInfo?.creativeId

        adInfo?.adTrackInfo?.apply {
            // Only the first entry with a matching type is used, and later entries of the same
            // type are ignored.
            val trackInfo: AdTrackInfo? = firstOrNull { it.actionType == actionType }
            trackInfo?.adTrackUrl?.forEach { urlInfo ->
                if (!TextUtils.isEmpty(urlInfo.url)) {
                    TrackReporter.report(TrackRequest(urlInfo.url), trackParams)
                    hasValidTrackUrl = true
                }
            }
        }

        // 未找到有效URL时记录错误
        if (!hasValidTrackUrl) {
            val json = JSONObject().apply {
                put("track_id", trackId)
                put("creative_id", creativeId)
                put("msg", actionType.toString())
            }
            Loggers.eventLogger.logEvent("alliance_ad_log_failed", json)
        }
    }
}
