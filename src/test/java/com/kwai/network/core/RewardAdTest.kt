/*
 * Drives the reward ad from load through show, click, close and bid notices, using the server's
 * answer for /rest/n/ad/reward. Load and show listeners both append to events, so events[0] is the
 * load outcome and later entries come from showing. show() lets the ad start its activity from a
 * host activity, then builds AllianceEmptyShellActivity from the started intent. page() and tap()
 * then reach into its single KwaiRewardFragment. Many checks wait for a log report body that also
 * holds the trackId captured at load start.
 */
package com.kwai.network.core

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import com.kwai.network.core.TestEnv.adAnswer
import com.kwai.network.core.TestEnv.model
import com.kwai.network.core.TestEnv.received
import com.kwai.network.core.TestEnv.server
import com.kwai.network.feature.reward.kwai.KwaiRewardFragment
import com.kwai.network.framework.adCommon.activity.AllianceEmptyShellActivity
import com.kwai.network.sdk.constant.KwaiError
import com.kwai.network.sdk.loader.business.reward.data.KwaiRewardAd
import com.kwai.network.sdk.loader.business.reward.data.KwaiRewardAdConfig
import com.kwai.network.sdk.loader.business.reward.data.KwaiRewardAdRequest
import com.kwai.network.sdk.loader.business.reward.interf.IKwaiRewardAdListener
import com.kwai.network.sdk.loader.business.reward.interf.IKwaiRewardAdLoadListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class RewardAdTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Lazy, so TestEnv.init runs on first use within each test rather than during field setup.
     */
    private val sdk by lazy { TestEnv.init() }
    private val events = mutableListOf<Any?>()
    private var trackId = ""
    private val config = KwaiRewardAdConfig(object : IKwaiRewardAdLoadListener {
        override fun onAdLoadStart(id: String) { trackId = id }
        override fun onAdLoadFailed(id: String?, error: KwaiError) { events += error }
        override fun onRewardAdCached(id: String?, ad: KwaiRewardAd) { events += ad }
    }, object : IKwaiRewardAdListener {
        override fun onAdShowFailed(error: KwaiError) { events += error }
        override fun onAdClick() { events += "click" }
        override fun onAdClose() { events += "close" }
    })
    private val land = "http://127.0.0.1/land"

    /**
     * Clears events before answering and loading, then waits for the first load callback so that
     * events[0] is this load's outcome.
     */
    private fun load(answer: String) = sdk.buildRewardAdLoader(config).apply {
        events.clear()
        server.answer("/rest/n/ad/reward", answer)
        loadAd(KwaiRewardAdRequest("tagR"))
        TestEnv.idleUntil { events.isNotEmpty() }
    }

    private fun ad() = events[0] as KwaiRewardAd

    private fun show(): ActivityController<AllianceEmptyShellActivity> {
        // Gives the video URL 1000 ms of media with no delay, so the reward page can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://${server.address}/video.mp4"), ShadowMediaPlayer.MediaInfo(1000, 0))
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ad().show(host)
        // The ad shows by starting an activity; that intent, taken from the host, builds the shell
        // activity.
        return Robolectric.buildActivity(AllianceEmptyShellActivity::class.java, shadowOf(host).nextStartedActivity).setup()
    }

    private fun page(c: ActivityController<*>) = c.get().fragmentManager.fragments.single() as KwaiRewardFragment

    /**
     * Clicks the second child of the fragment's root view, the tap these tests use to trigger a
     * click.
     */
    private fun tap(c: ActivityController<*>) = (page(c).view as ViewGroup).getChildAt(1).performClick()

    private fun awaitEvent(vararg parts: String) = TestEnv.idleUntil {
        // Adds trackId to the required parts, so only reports for this load match.
        received("/rest/n/log/report").any { r -> (parts.toList() + trackId).all { r.body.contains(it) } }
    }

    @Test
    fun loadsAdOnceAndReportsItToTheDataMonitor() {
        sdk
        // Registers feature f in the switch list. Its config holds a data monitor rule,
        // rw_dm_check, whose script checks that price equals 1.5.
        SharedPrefsHelper.putString("alliance_sp_switch", "key_alliance_sp_switch_biz", """["f"]""", true)
        SharedPrefsHelper.putString("alliance_sp_switch", "f",
            """{"values":{"dataMonitorRules":{"knAdInfo":{"rules":{"rw_dm_check":{"script":"$.price == \"1.5\""}}}}}}""", true)
        val loader = load(adAnswer(model(params = mapOf("k" to "v"))))
        assertTrue(trackId.startsWith("tagR"))
        assertEquals("1.5", ad().price)
        assertTrue(ad().isReady)
        assertTrue(received("/rest/n/ad/reward").last().body.contains("tagR"))
        // A second load on the same loader fails at once with REQUEST_TIMES_ERROR. Since load() is
        // bypassed, events is not cleared and the error lands after the cached ad.
        loader.loadAd(KwaiRewardAdRequest("tagR"))
        assertEquals(KwaiError.REQUEST_TIMES_ERROR, events[1])
        TestEnv.idleUntil { received("/rest/n/log/report").any { it.body.contains("rw_dm_check") } }
    }

    @Test
    fun noFillAndFailedRequest() {
        load("""{"status":200,"message":"ok","data":{"adInfoList":[]}}""")
        assertEquals(KwaiError.NO_FILL, events[0])
        load("""{"status":502,"message":"down"}""")
        // A non-200 status becomes a KwaiError with that status and message.
        assertEquals(KwaiError(502, "down"), events[0])
    }

    @Test
    fun showsAdWithConversionTapAndClosesOnLeaving() {
        val view = Intent(Intent.ACTION_VIEW, Uri.parse(land))
        // Makes ACTION_VIEW on the landing URL resolve to an activity, so the click can open it.
        shadowOf(app.packageManager).addResolveInfoForIntent(view, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        load(adAnswer(model(params = mapOf("firstFrameStarted" to "1", "finishActivity" to "1"), landingUrl = land)))
        val page = show()
        tap(page)
        assertTrue(page(page).isFirstFrameStarted)
        assertEquals(land, shadowOf(app).nextStartedActivity.dataString)
        assertTrue(page.get().isFinishing)
        page.pause().stop().destroy()
        // After the load event, showing adds click and then close once the page is destroyed.
        assertEquals(listOf("click", "close"), events.drop(1))
        assertFalse(ad().isReady)
    }

    @Test
    fun reportsFailedLandingPageAndBadModel() {
        load(adAnswer(model(landingUrl = land)))
        // No resolver is registered here, so opening the landing page fails, yet the click still
        // reaches the listener.
        tap(show())
        assertEquals("click", events[1])
        awaitEvent("alliance_open_land_page_failed")

        // The assertions show this answer loads an ad that is not ready; its page shows the empty
        // view and reports SHOW_ERROR.
        load(adAnswer("EgU="))
        assertFalse(ad().isReady)
        val page = page(show())
        assertEquals(View.VISIBLE, page.rewardEmptyView.visibility)
        assertEquals(AdErrors.SHOW_ERROR, (events[1] as KwaiError).code)
        awaitEvent("alliance_page_show_finish")
    }

    @Test
    fun sendsBidNotices() {
        load(adAnswer(model(params = mapOf("k" to "v")), listOf(1302)))
        // Counts /t1302 requests beforehand, so only notices sent by this test satisfy the wait.
        val n = received("/t1302").size
        ad().bidController.sendBidLose()
        ad().bidController.sendBidWin()
        TestEnv.idleUntil { received("/t1302").size > n }
        // Besides the notice, a failure report mentioning 1301 must appear for this load.
        awaitEvent("alliance_ad_log_failed", "1301")
    }
}
