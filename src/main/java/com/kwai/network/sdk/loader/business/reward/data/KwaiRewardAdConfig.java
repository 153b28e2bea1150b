/*
 * Pairs the reward load listener, held by the KwaiAdConfig base, with the show-time listener. Both
 * are set once in the constructor and have no setters.
 */
package com.kwai.network.sdk.loader.business.reward.data;

import com.kwai.network.sdk.loader.business.reward.interf.IKwaiRewardAdListener;
import com.kwai.network.sdk.loader.business.reward.interf.IKwaiRewardAdLoadListener;
import com.kwai.network.sdk.loader.common.KwaiAdConfig;

public class KwaiRewardAdConfig extends KwaiAdConfig<IKwaiRewardAdLoadListener> {
    private final IKwaiRewardAdListener adListener;

    public KwaiRewardAdConfig(IKwaiRewardAdLoadListener adLoadListener, IKwaiRewardAdListener adListener) {
        super(adLoadListener);
        this.adListener = adListener;
    }

    public IKwaiRewardAdListener getAdListener() {
        return adListener;
    }
}
