/*
 * Presents an interstitial ad in a KwaiInterstitialFragment. A show failure reveals the fragment's
 * empty view, is reported to stats and is passed to the listener. Closing stops the timer before
 * the listener and the base class are notified. markStartTime, pauseTiming and resumeTiming share
 * startTime and accumulatedTime, where a startTime of 0 means timing is paused.
 */
package com.kwai.network.core

import android.os.SystemClock
import android.view.View
import com.kwai.network.feature.interstitial.kwai.KwaiInterstitialFragment

class InterstitialPresenter(
    view: KwaiInterstitialFragment
) : AbstractInterstitialPresenter(view) {

    var timer: RewardTimer? = null

    override fun onShowFailed(apiCode: Int, message: String) {
        InterstitialLogger.logInfo(getAdId(), message)
        (view as KwaiInterstitialFragment?)?.let { fragment ->
            InterstitialLogger.logDebug(fragment.getPresenter().getAdId(), "showNoDataView")
            fragment.interstitialEmptyView.visibility = View.VISIBLE
        }

        StatsReporter.report(
            model?.getTrackId(), model?.getCreativeId(), model?.getAdData()?.sourceId, false, message
        )
        model?.getAdListener()?.onAdShowFailed(AdErrors.create(apiCode, message))
    }

    override fun onClose() {
        timer?.stop()
        model?.getAdListener()?.onAdClose()
        super.onClose()
    }

     override fun getAdId(): String? {
        return this.model?.getTrackId()
    }

    var startTime: Long = 0L
    override fun markStartTime() {
        startTime = SystemClock.elapsedRealtime()
    }

    var accumulatedTime: Long = 0L
    override fun pauseTiming() {
        timer?.pause()

        if (startTime > 0) {
            val pauseTime = SystemClock.elapsedRealtime()
            // For example, starting at 1000 ms and pausing at 4000 ms adds 3000 to accumulatedTime
            // and clears startTime, so a repeated pause adds nothing more.
            accumulatedTime += (pauseTime - startTime)
            startTime = 0

        }
    }

    override fun resumeTiming() {
        timer?.resume()
        // The start time is reset only while paused, so a resume without an earlier pause keeps
        // the original start.
        if (startTime <= 0) {
            startTime = SystemClock.elapsedRealtime()
        }
    }


}
