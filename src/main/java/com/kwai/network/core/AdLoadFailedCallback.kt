/*
 * Handles a failed interstitial request by logging its code and message under the loader's track
 * id, then passing the error to the config's load listener.
 */
package com.kwai.network.core

import com.kwai.network.sdk.constant.KwaiError

class AdLoadFailedCallback(private val loader: InterstitialAdLoader) : (KwaiError) -> Unit {
    override fun invoke(error: KwaiError) {
        InterstitialLogger.logError(loader.trackId, "interstitial request failed: ${error.code} ${error.msg}")
        loader.adConfig.adLoadListener.onAdLoadFailed(loader.trackId, error)
    }
}
