package com.kwai.network.core

interface RewardView : FragmentView

class RewardModel(private val data: RewardAdData) {
    val listener get() = data.listener

    /**
     * Null when the request carried no track id.
     */
    fun getTrackId(): String? = data.trackId

    fun getCreativeId(): String? = data.adInfo.creativeId
}
