/*
 * Wraps an InterstitialAdHolder as the public interstitial ad. Readiness and price are answered
 * from the holder. On show, it records tracking events and opens a shell activity hosting the
 * interstitial fragment, passing only the holder's hash code as the lookup key.
 */
package com.kwai.network.core

import android.app.Activity
import com.kwai.network.feature.interstitial.kwai.KwaiInterstitialFragment
import com.kwai.network.framework.adCommon.activity.AllianceEmptyShellActivity
import com.kwai.network.sdk.loader.business.interstitial.data.KwaiInterstitialAd
import com.kwai.network.sdk.loader.common.interf.IKwaiBidController
import org.json.JSONObject

internal class InterstitialAdImpl(private val interstitialData: InterstitialAdHolder) : KwaiInterstitialAd {

    private var shown = false

    /**
     * Created on first request and then reused for this ad.
     */
    private val bidController by lazy {
        InterstitialBidController(interstitialData)
    }

    override fun getBidController(): IKwaiBidController = bidController

    /** The holder's key in InterstitialTracker, so the loader's release finds it. */
    override fun hashCode() = interstitialData.hashCode()

    override fun getPrice(): String = interstitialData.adInfo.price ?: ""

    /**
     * Turns false after the first show call, whatever the enabled check returns.
     */
    override fun isReady(): Boolean = ActionUtils.isAdEnabled("alliance_interstitial", interstitialData.riaidLazy.value) && !shown

    override fun show(activity: Activity) {
        // A repeat call sets hasShown on the holder but still logs, tracks and opens the activity
        // again.
        if (shown) {
            interstitialData.hasShown = true
        }
        shown = true
        InterstitialLogger.logDebug(interstitialData.trackId, "show")
        val trackId = interstitialData.trackId
        val creativeId = interstitialData.adInfo.creativeId
        val obj = JSONObject().apply {
            put("track_id", trackId)
            put("creative_id", creativeId)
        }
        Loggers.interstitial.track("alliance_page_show_start", obj)
        InterstitialTracker.trackShow(interstitialData)

        AllianceEmptyShellActivity.start(
            activity,
            KwaiInterstitialFragment::class.java,
            arguments = mapOf("key_interstitial_data" to interstitialData.hashCode().toString())
        )

    }
}
