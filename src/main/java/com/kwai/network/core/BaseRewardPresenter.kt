/*
 * Base for reward presenters, adding show-failure handling and track id lookup.
 */
package com.kwai.network.core

abstract class BaseRewardPresenter(view: RewardView) : BasePresenter<RewardView, RewardModel>(view) {
    abstract fun onShowFailed(code: Int, message: String)
    abstract fun getTrackId(): String?

}
