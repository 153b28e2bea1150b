/*
 * Adds the success callback, which hands over the loaded ad with its track id, to the shared start
 * and failure callbacks.
 */
package com.kwai.network.sdk.loader.business.interstitial.interf;

import com.kwai.network.sdk.loader.business.interstitial.data.KwaiInterstitialAd;
import com.kwai.network.sdk.loader.common.interf.IKwaiAdLoadListener;

public interface IKwaiInterstitialAdLoadListener extends IKwaiAdLoadListener {
    void onAdLoadSuccess(String trackId, KwaiInterstitialAd ad);
}
