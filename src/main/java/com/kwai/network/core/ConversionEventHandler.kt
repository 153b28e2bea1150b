/*
 * Handles conversion actions by telling the ad listener about a click and then opening the landing
 * page or deeplink. A non-null value returned by openLandingPage is treated as the failure reason.
 * It is reported as alliance_open_land_page_failed together with the ad's identifiers.
 */
package com.kwai.network.core

import android.content.Context
import com.kwai.network.sdk.loader.business.reward.interf.IKwaiRewardAdListener
import org.json.JSONObject

class ConversionEventHandler(
    val context: Context,
    val trackId: String?, val creativeId: Long?, val adListener: IKwaiRewardAdListener?
) : ActionHandler {
    override fun onConversion(action: ConversionAction) {
        EventReporter.logger.logDebug(trackId, "onConversionEvent ${action.url} ${action.deeplink}")
        adListener?.onAdClick()
        ServiceProvider.openLandingPage(context, action.url, action.deeplink)?.let {
            val url = action.url
            val deeplink = action.deeplink
            // A null track id, creative id, url or deeplink is left out of the JSON rather than
            // written as null.
            val extraInfo = JSONObject().apply {
                trackId?.let { put("track_id", it) }
                creativeId?.let { put("creative_id", it) }
                // msg carries the failure reason.
                put("msg", it.toString())
                url?.let { put("url", it) }
                deeplink?.let { put("deeplink", it) }
            }
            Loggers.reporter.reportEvent("alliance_open_land_page_failed", extraInfo)
        }
    }
}
