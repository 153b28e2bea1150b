/*
 * Stands in for a real loader when the SDK cannot load ads: loadAd logs the error and reports it
 * at once, and release does nothing.
 */
package com.kwai.network.core

import com.kwai.network.sdk.constant.KwaiError
import com.kwai.network.sdk.loader.common.KwaiAdConfig
import com.kwai.network.sdk.loader.common.KwaiAdRequest
import com.kwai.network.sdk.loader.common.interf.IKwaiAdLoader

/** The loader handed out when the SDK cannot load: every load reports [error]. */
class ErrorAdLoader<T : KwaiAdRequest>(private val config: KwaiAdConfig<*>, private val error: KwaiError) :
    IKwaiAdLoader<T> {

    override fun loadAd(request: T) {
        AdLogger.warn(TAG, "loadAd error: $error")
        // The track id is null because no request was made; with no listener set, the error is
        // only logged.
        config.adLoadListener?.onAdLoadFailed(null, error)
    }

    override fun release() {}

    companion object {
        const val TAG = "ErrorAdLoader"
    }
}
