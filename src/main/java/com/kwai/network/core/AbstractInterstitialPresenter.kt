/*
 * Declares the interstitial presenter contract over BasePresenter, in which subclasses supply the
 * ad id and handle failures to show.
 */
package com.kwai.network.core

abstract class AbstractInterstitialPresenter(
    view: InterstitialView
) : BasePresenter<InterstitialView, InterstitialPresenterModel>(
    view
) {
    abstract fun getAdId(): String?
    abstract fun onShowFailed(apiCode:Int, message: String)


}
