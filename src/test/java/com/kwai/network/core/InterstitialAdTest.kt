/*
 * Runs an interstitial ad from load to show against the test server. load builds a loader from the
 * shared config, sets the server's answer for the interstitial endpoint and waits for the first
 * listener event. show starts the ad from a plain activity, then builds the shell activity it
 * launched to get the fragment. awaitEvent waits for a log report that contains the given words
 * and the current track id. Listener events collect in order in events, so index 0 is the load
 * result and later entries are show events.
 */
package com.kwai.network.core

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.kwai.network.core.TestEnv.adAnswer
import com.kwai.network.core.TestEnv.model
import com.kwai.network.core.TestEnv.received
import com.kwai.network.core.TestEnv.server
import com.kwai.network.feature.interstitial.kwai.KwaiInterstitialFragment
import com.kwai.network.framework.adCommon.activity.AllianceEmptyShellActivity
import com.kwai.network.sdk.constant.KwaiError
import com.kwai.network.sdk.loader.business.interstitial.data.KwaiInterstitialAd
import com.kwai.network.sdk.loader.business.interstitial.data.KwaiInterstitialAdConfig
import com.kwai.network.sdk.loader.business.interstitial.data.KwaiInterstitialAdRequest
import com.kwai.network.sdk.loader.business.interstitial.interf.IKwaiInterstitialAdListener
import com.kwai.network.sdk.loader.business.interstitial.interf.IKwaiInterstitialAdLoadListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class InterstitialAdTest {
    /**
     * Lazy, so TestEnv.init runs on first use in each test instance.
     */
    private val sdk by lazy { TestEnv.init() }
    private val events = mutableListOf<Any?>()
    private var trackId = ""
    private val config = KwaiInterstitialAdConfig(object : IKwaiInterstitialAdLoadListener {
        // The track id from load start is kept so awaitEvent can match reports of this load.
        override fun onAdLoadStart(id: String) { trackId = id }
        override fun onAdLoadFailed(id: String?, error: KwaiError) { events += error }
        override fun onAdLoadSuccess(id: String?, ad: KwaiInterstitialAd) { events += ad }
    }, object : IKwaiInterstitialAdListener {
        override fun onAdShowFailed(error: KwaiError) { events += error }
        override fun onAdPlayComplete() { events += "complete" }
        override fun onAdClose() { events += "close" }
    })

    /**
     * The default tag is tagI, and the tests check that the track id starts with it.
     */
    private fun load(answer: String, request: KwaiInterstitialAdRequest = KwaiInterstitialAdRequest("tagI")) =
        sdk.buildInterstitialAdLoader(config).apply {
            // Clearing events first makes events[0] the result of this load.
            events.clear()
            server.answer("/rest/n/ad/interstitial", answer)
            loadAd(request)
            // Returns as soon as any listener event arrives, whether success or failure.
            TestEnv.idleUntil { events.isNotEmpty() }
        }

    private fun ad() = events[0] as KwaiInterstitialAd

    private fun show(): KwaiInterstitialFragment {
        // ShadowMediaPlayer needs media info for the URL before it can play: a 1000 ms video with
        // no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://${server.address}/video.mp4"), ShadowMediaPlayer.MediaInfo(1000, 0))
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ad().show(host)
        // nextStartedActivity is the intent that show started, so the shell gets the real fragment
        // class and arguments.
        val page = Robolectric.buildActivity(AllianceEmptyShellActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        return page.fragmentManager.fragments.single() as KwaiInterstitialFragment
    }

    /**
     * Child 1 is the AdRendererView, because the fragment adds its empty view first.
     */
    private fun tap(page: KwaiInterstitialFragment) = (page.view as ViewGroup).getChildAt(1).performClick()

    private fun awaitEvent(vararg parts: String) = TestEnv.idleUntil {
        // A report counts only when it contains every given part and the track id.
        received("/rest/n/log/report").any { r -> (parts.toList() + trackId).all { r.body.contains(it) } }
    }

    @Test
    fun loadsAdOnceAndPreloadsItsVideo() {
        server.answer("/iv.mp4", "v".repeat(4096))
        // The answer points the video at /iv.mp4, which the server answers with 4096 bytes.
        val loader = load(adAnswer(model(params = mapOf("k" to "v")), videoPath = "/iv.mp4"))
        assertTrue(trackId.startsWith("tagI"))
        assertEquals("1.5", ad().price)
        assertTrue(ad().isReady)
        assertTrue(received("/rest/n/ad/interstitial").last().body.contains("tagI"))
        // A second load on the same loader is expected to fail with REQUEST_TIMES_ERROR at
        // events[1].
        loader.loadAd(KwaiInterstitialAdRequest("tagI"))
        assertEquals(KwaiError.REQUEST_TIMES_ERROR, events[1])
        val url = "http://${server.address}/iv.mp4"
        // Preloading runs in the background, so the test waits until the cache holds the URL.
        TestEnv.idleUntil { MediaPreloadCache.isCached(RuntimeEnvironment.getApplication(), url) }
    }

    @Test
    fun failedLoadGivesTheServersError() {
        // A non-OK status is expected to reach the load listener as a KwaiError with the server's
        // status and message.
        load("""{"status":500,"message":"busy"}""")
        // Data class equality compares both the code and the message.
        assertEquals(KwaiError(500, "busy"), events[0])
    }

    @Test
    fun showsAdAndHandlesItsActions() {
        // The model carries action type 23 with params and asks for firstFrameStarted and
        // finishActivity, all expected from a single tap.
        load(adAnswer(model(mapOf("ACTION_TYPE" to "23", "k" to "v"), mapOf("firstFrameStarted" to "1", "finishActivity" to "1"))))
        val page = show()
        // Counting earlier hits first lets the wait below detect the hit that this tap makes.
        val n = received("/t23").size
        tap(page)
        assertTrue(page.firstFrameStarted)
        // drop(1) skips the load success at index 0.
        assertEquals(listOf("complete", "close"), events.drop(1))
        assertTrue(page.activity.isFinishing)
        // Once shown, the ad is no longer ready.
        assertFalse(ad().isReady)
        TestEnv.idleUntil { received("/t23").size > n }
        // The track hit carries PLAY_TIME and the action's k=v param in its query.
        assertTrue(received("/t23").last().query!!.let { it.contains("PLAY_TIME=") && it.contains("k=v") })
    }

    @Test
    fun reportsUntrackedActionsAndBadModels() {
        val track = """{"url":"http://${server.address}/t23"}"""
        // Removing the track entry leaves action 23 with no URL, so the tap still completes the ad
        // but logs alliance_ad_log_failed.
        load(adAnswer(model(mapOf("ACTION_TYPE" to "23"))).replace(track, ""))
        tap(show())
        assertEquals("complete", events[1])
        awaitEvent("alliance_ad_log_failed")

        // The fragment rejects this model string, so the ad is not ready, the page shows its empty
        // view and the show fails with SHOW_ERROR.
        load(adAnswer("EgU="))
        assertFalse(ad().isReady)
        val page = show()
        assertEquals(View.VISIBLE, page.interstitialEmptyView.visibility)
        assertEquals(AdErrors.SHOW_ERROR, (events[1] as KwaiError).code)
        awaitEvent("alliance_page_show_finish")
    }

    @Test
    fun sendsBidNotices() {
        // The answer lists track URLs for action 1301 only. The win notice is expected to hit
        // /t1301, and the lose notice to log alliance_ad_log_failed that mentions 1302.
        load(adAnswer(model(params = mapOf("k" to "v")), listOf(1301)))
        val n = received("/t1301").size
        ad().bidController.sendBidWin()
        ad().bidController.sendBidLose()
        TestEnv.idleUntil { received("/t1301").size > n }
        awaitEvent("alliance_ad_log_failed", "1302")
    }
}
