/*
 * Holds the service implementations that make ad loaders. Each call returns a new loader,
 * interstitial or reward, built on the given config.
 */
package com.kwai.network.core

import com.kwai.network.sdk.loader.business.interstitial.data.KwaiInterstitialAdConfig
import com.kwai.network.sdk.loader.business.interstitial.service.IKwaiInterstitialAdService
import com.kwai.network.sdk.loader.business.reward.data.KwaiRewardAdConfig
import com.kwai.network.sdk.loader.business.reward.service.IKwaiRewardAdService

class InterstitialAdServiceImpl : IKwaiInterstitialAdService {
    override fun createKwaiAdLoaderInstance(adConfig: KwaiInterstitialAdConfig) = InterstitialAdLoader(adConfig)
}

class RewardAdServiceImpl : IKwaiRewardAdService {
    override fun createKwaiAdLoaderInstance(adConfig: KwaiRewardAdConfig) = RewardAdLoader(adConfig)
}
