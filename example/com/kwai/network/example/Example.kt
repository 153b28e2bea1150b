/*
 * Runs the SDK end to end under Robolectric against a local HTTP server. Canned JSON answers are
 * registered first, with {host} rewritten to the server's address so that urls inside them lead
 * back to it. The SDK is then initialised, its switch request awaited, both ads loaded, and each
 * one shown, tapped and closed through show. Main-thread work runs only when the shadow looper is
 * idled, so every wait mixes idling with short sleeps. Finally the requests the server received
 * are printed, but only track calls and event reports.
 */
package com.kwai.network.example

import android.app.Activity
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import com.kwai.network.framework.adCommon.activity.AllianceEmptyShellActivity
import com.kwai.network.renderer.AdRendererView
import com.kwai.network.sdk.api.KwaiAdSDK
import com.kwai.network.sdk.api.SdkConfig
import com.kwai.network.sdk.constant.KwaiError
import com.kwai.network.sdk.loader.business.interstitial.data.*
import com.kwai.network.sdk.loader.business.interstitial.interf.*
import com.kwai.network.sdk.loader.business.reward.data.*
import com.kwai.network.sdk.loader.business.reward.interf.*
import com.kwai.network.server.AdServerStandIn
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

/** The host app's part: init the SDK against the ad-server stand-in, then load, show, tap and close two ads. */
@RunWith(RobolectricTestRunner::class)
class Example {
    /**
     * Started when the class is built, so it is listening before any answer is registered; run
     * stops it at the end.
     */
    private val server = AdServerStandIn().start()

    private fun log(msg: String) = println("[example] $msg")

    /**
     * Polls up to 500 times and idles the main looper before each check so that posted callbacks
     * get to run; with 20 ms sleeps between polls it gives up after about 10 s of sleeping.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(500) { shadowOf(getMainLooper()).idle(); if (done()) return; Thread.sleep(20) }
        error("timed out")
    }

    @Test
    fun run() {
        // Each file answers its ad path, for example reward.json answers /rest/n/ad/reward, except
        // switch.json, which answers the switch config path.
        for (path in listOf("interstitial", "reward", "switch")) {
            val body = File("example/$path.json").readText().replace("{host}", server.address)
            server.answer(if (path == "switch") "/rest/n/switch/config" else "/rest/n/ad/$path", body)
        }
        server.answer("/rest/n/log/report", """{"status":200,"message":"ok","data":{}}""")
        server.answer("/video.mp4", "video bytes")
        // The device's part: Robolectric's media player plays only videos it was told of.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://${server.address}/video.mp4"), MediaInfo(15000, 0))

        var interstitial: KwaiInterstitialAd? = null
        var reward: KwaiRewardAd? = null
        val manager = KwaiAdSDK.init(RuntimeEnvironment.getApplication(), SdkConfig("example", "token", server.address))
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5)) // the switch refresh waits 5 s
        // Advancing the clock only runs the delayed task; the request itself may arrive later, so
        // wait until the server has seen it.
        idleUntil { server.received.any { it.path == "/rest/n/switch/config" } }

        manager.buildInterstitialAdLoader(KwaiInterstitialAdConfig(object : IKwaiInterstitialAdLoadListener {
            override fun onAdLoadStart(trackId: String) = log("interstitial onAdLoadStart")
            override fun onAdLoadFailed(trackId: String, error: KwaiError) = error("interstitial onAdLoadFailed $error")
            override fun onAdLoadSuccess(trackId: String, ad: KwaiInterstitialAd) =
                log("interstitial onAdLoadSuccess price=${ad.price}").also { interstitial = ad }
        }, object : IKwaiInterstitialAdListener {
            override fun onAdShowFailed(error: KwaiError) = log("interstitial onAdShowFailed $error")
            override fun onAdPlayComplete() = log("interstitial onAdPlayComplete")
            override fun onAdClose() = log("interstitial onAdClose")
        })).loadAd(KwaiInterstitialAdRequest("example-interstitial"))

        manager.buildRewardAdLoader(KwaiRewardAdConfig(object : IKwaiRewardAdLoadListener {
            override fun onAdLoadStart(trackId: String) = log("reward onAdLoadStart")
            override fun onAdLoadFailed(trackId: String, error: KwaiError) = error("reward onAdLoadFailed $error")
            // The reward ad is kept once it is cached, the callback this listener gets in place of
            // a load success.
            override fun onRewardAdCached(trackId: String, ad: KwaiRewardAd) =
                log("reward onRewardAdCached price=${ad.price}").also { reward = ad }
        }, object : IKwaiRewardAdListener {
            override fun onAdShowFailed(error: KwaiError) = log("reward onAdShowFailed $error")
            override fun onAdClick() = log("reward onAdClick")
            override fun onAdClose() = log("reward onAdClose")
        })).loadAd(KwaiRewardAdRequest("example-reward"))

        // Both loads are in flight at once, and no show may start before both ads are held.
        idleUntil { interstitial != null && reward != null }
        show("interstitial") { interstitial!!.show(it) }
        show("reward") { reward!!.show(it) }

        // Events and tracks go out on background threads: wait until no request has come for 300 ms.
        var seen = -1
        // Each pass idles 15 times with 20 ms sleeps, and the loop ends after a pass in which the
        // count did not change: with 12, then 14, then 14 received requests it stops after the
        // third pass.
        while (seen != server.received.size) {
            seen = server.received.size
            repeat(15) { shadowOf(getMainLooper()).idle(); Thread.sleep(20) }
        }
        // Ad, switch, video and other requests are passed over.
        for (r in server.received) when {
            r.path.startsWith("/track/") -> log("stand-in got track ${r.method} ${r.path}?${r.query}")
            r.path == "/rest/n/log/report" -> JSONObject(r.body).let { log("stand-in got event ${it["eventId"]} ${it["content"]}") }
        }
        server.stop()
    }

    /** Shows an ad from a host activity, taps its view (the interstitial model carries its close action), then closes its page. */
    private fun show(name: String, show: (Activity) -> Unit) {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        show(host)
        // The page is built from the intent the host just started; if show started nothing, that
        // intent is null.
        val page = Robolectric.buildActivity(AllianceEmptyShellActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        shadowOf(getMainLooper()).idle()
        log("$name tap")
        // Throws if the page's view tree holds no AdRendererView.
        findAdView(page.get().window.decorView)!!.performClick()
        shadowOf(getMainLooper()).idle()
        log("$name close")
        page.get().finish()
        // The controller runs pause, stop and destroy, which finish() alone does not trigger here.
        page.pause().stop().destroy()
    }

    /**
     * Searches depth first with children in index order: the view itself if it is an
     * AdRendererView, else the first match below it, else null.
     */
    private fun findAdView(v: View): View? = v as? AdRendererView
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findAdView(g.getChildAt(it)) } }
}
