/*
 * Shows one loaded interstitial ad. A lazy lookup in InterstitialTracker finds the holder by the
 * key_interstitial_data argument, and both createPresenter and onCreateView use that holder.
 * onCreateView always adds a hidden empty view first. It then either reports a show failure
 * through the presenter or adds an AdRendererView with the model, the video URL and two action
 * handlers. playTime gives the tracker the time the page has been resumed so far, read from the
 * presenter's counters.
 */
package com.kwai.network.feature.interstitial.kwai

import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.kwai.network.core.AdActionTracker
import com.kwai.network.core.AdErrors
import com.kwai.network.core.InterstitialActionListener
import com.kwai.network.core.InterstitialAdHolder
import com.kwai.network.core.InterstitialPresenter
import com.kwai.network.core.InterstitialPresenterModel
import com.kwai.network.core.InterstitialTracker
import com.kwai.network.core.InterstitialView
import com.kwai.network.core.PresenterFragment
import com.kwai.network.core.isRiaidValid
import com.kwai.network.renderer.AdRendererView

/** The interstitial ad's page: finds the shown ad by the key in its arguments and draws its model. */
class KwaiInterstitialFragment : PresenterFragment<InterstitialPresenter>(), InterstitialView {
    /**
     * It is lateinit, set as the first step of onCreateView, so reading it before the view exists
     * throws.
     */
    lateinit var interstitialEmptyView: View
    var firstFrameStarted = false

    private val holder by lazy {
        // A missing argument becomes an empty key. When get gives null, createPresenter leaves the
        // model null and onCreateView reports a show failure.
        InterstitialTracker.get(arguments?.getString("key_interstitial_data").orEmpty(), InterstitialAdHolder::class.java)
    }

    override fun createPresenter() = InterstitialPresenter(this).apply {
        model = holder?.let { InterstitialPresenterModel(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = FrameLayout(activity)
        // Adding the empty view first makes it child 0, and the renderer becomes child 1, the
        // child the tests tap.
        interstitialEmptyView = createEmptyView().also { root.addView(it) }
        val data = holder
        val model = data?.riaidLazy?.value
        // On failure the page still returns root, which holds only the empty view.
        if (data == null || !isRiaidValid("alliance_interstitial", model)) {
            getPresenter().onShowFailed(AdErrors.SHOW_ERROR, "riaid model is not valid")
            return root
        }
        // The lambda defers playTime, so each tracked action gets the time at the moment it
        // happens.
        val tracker = AdActionTracker(data.adInfo, data.trackId, data.adConfig.adListener) { playTime() }
        val handlers = listOf(tracker, InterstitialActionListener(this))
        // The video URL is null when the ad has no pack, video or cdn entry.
        root.addView(AdRendererView(activity, model!!, data.adInfo.knPackInfo?.videoInfo?.cdn?.url, handlers))
        return root
    }

    /** The time the page has been resumed so far. */
    private fun playTime() = with(getPresenter()) {
        // Example: accumulatedTime 3000, startTime 10000 and now 12500 give 5500; a startTime of 0
        // adds nothing and gives 3000.
        accumulatedTime + if (startTime > 0) SystemClock.elapsedRealtime() - startTime else 0
    }

    /**
     * Closing goes through the presenter.
     */
    override fun close() = getPresenter().onClose()
}
