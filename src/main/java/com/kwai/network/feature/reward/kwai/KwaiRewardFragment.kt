/*
 * The reward page works like the interstitial page. Its ad data is looked up lazily in
 * InterstitialTracker under key_reward_data and wrapped in a RewardModel for the presenter.
 * onCreateView draws the ad with a ConversionEventHandler and a RewardEventListener as action
 * handlers. When the data or model is missing or invalid, the page keeps only the hidden empty
 * view and reports a show failure.
 */
package com.kwai.network.feature.reward.kwai

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.kwai.network.core.AdErrors
import com.kwai.network.core.ConversionEventHandler
import com.kwai.network.core.InterstitialTracker
import com.kwai.network.core.PresenterFragment
import com.kwai.network.core.RewardAdData
import com.kwai.network.core.RewardEventListener
import com.kwai.network.core.RewardModel
import com.kwai.network.core.RewardPresenter
import com.kwai.network.core.RewardView
import com.kwai.network.core.isRiaidValid
import com.kwai.network.renderer.AdRendererView

/** The reward ad's page: finds the shown ad by the key in its arguments and draws its model. */
internal class KwaiRewardFragment : PresenterFragment<RewardPresenter>(), RewardView {
    lateinit var rewardEmptyView: View
    var isFirstFrameStarted = false

    private val data by lazy {
        InterstitialTracker.get(arguments?.getString("key_reward_data").orEmpty(), RewardAdData::class.java)
    }

    override fun createPresenter() = RewardPresenter(this).apply { model = data?.let { RewardModel(it) } }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = FrameLayout(activity)
        // The empty view is child 0; when the model is valid the renderer is added after it as
        // child 1.
        rewardEmptyView = createEmptyView().also { root.addView(it) }
        // The local copy lets the null check smart-cast data for the rest of the method, which the
        // lazy property itself cannot be.
        val data = data
        val model = data?.riaidModel?.value
        if (data == null || !isRiaidValid("alliance_reward", model)) {
            getPresenter().onShowFailed(AdErrors.SHOW_ERROR, "riaid model is not valid")
            return root
        }
        // A creativeId that is null or not a number is passed as null.
        val conversion = ConversionEventHandler(activity, data.trackId, data.adInfo.creativeId?.toLongOrNull(), data.listener)
        val handlers = listOf(conversion, RewardEventListener(this))
        root.addView(AdRendererView(activity, model!!, data.adInfo.knPackInfo?.videoInfo?.cdn?.url, handlers))
        return root
    }
}
