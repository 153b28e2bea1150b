package com.kwai.network.core

interface InterstitialView : FragmentView {
    fun close()
}

class InterstitialPresenterModel(private val holder: InterstitialAdHolder) {
    /**
     * Each getter reads the holder anew on every call.
     */
    fun getTrackId(): String = holder.trackId

    fun getCreativeId(): String? = holder.adInfo.creativeId

    fun getAdData() = holder.adInfo

    fun getAdListener() = holder.adConfig.adListener
}
