/*
 * Reacts to the keys of an action's parameters for an interstitial view: "finishActivity" closes
 * the view, "firstFrameStarted" flags the first frame, and other keys and all values are ignored.
 */
package com.kwai.network.core

import com.kwai.network.feature.interstitial.kwai.KwaiInterstitialFragment

class InterstitialActionListener(val fragment: InterstitialView?) :
    ActionHandler {

    override fun handleAction(action: ActionParams) {
        val parameter = action.parameters
        parameter?.let {
            for ((k, _) in it) {
                when (k) {
                    "finishActivity" -> {
                        fragment?.close()
                    }
                    "firstFrameStarted" -> {
                        // This cast requires the view to be a KwaiInterstitialFragment.
                        fragment?.run {
                            (this as KwaiInterstitialFragment).firstFrameStarted = true
                        }
                    }
                }
            }
        }
    }
}
