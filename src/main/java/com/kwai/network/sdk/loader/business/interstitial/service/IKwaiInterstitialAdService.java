/*
 * KwaiAdSDK registers the interstitial implementation under this service. It builds a loader bound
 * to one config, whose listeners then receive that loader's events.
 */
package com.kwai.network.sdk.loader.business.interstitial.service;

import com.kwai.network.sdk.loader.business.interstitial.data.KwaiInterstitialAdConfig;
import com.kwai.network.sdk.loader.business.interstitial.data.KwaiInterstitialAdRequest;
import com.kwai.network.sdk.loader.common.interf.IKwaiAdLoader;

public interface IKwaiInterstitialAdService {
    IKwaiAdLoader<KwaiInterstitialAdRequest> createKwaiAdLoaderInstance(KwaiInterstitialAdConfig adConfig);
}
