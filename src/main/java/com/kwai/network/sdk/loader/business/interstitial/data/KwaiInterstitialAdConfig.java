/*
 * Pairs the load listener, held by the KwaiAdConfig base, with the listener for show-time events.
 * Both are set once in the constructor and have no setters.
 */
package com.kwai.network.sdk.loader.business.interstitial.data;

import com.kwai.network.sdk.loader.business.interstitial.interf.IKwaiInterstitialAdListener;
import com.kwai.network.sdk.loader.business.interstitial.interf.IKwaiInterstitialAdLoadListener;
import com.kwai.network.sdk.loader.common.KwaiAdConfig;

public class KwaiInterstitialAdConfig extends KwaiAdConfig<IKwaiInterstitialAdLoadListener> {
    private final IKwaiInterstitialAdListener adListener;

    public KwaiInterstitialAdConfig(IKwaiInterstitialAdLoadListener adLoadListener,
                                    IKwaiInterstitialAdListener adListener) {
        super(adLoadListener);
        // Stored as given, so a null listener stays null.
        this.adListener = adListener;
    }

    public IKwaiInterstitialAdListener getAdListener() {
        return adListener;
    }
}
