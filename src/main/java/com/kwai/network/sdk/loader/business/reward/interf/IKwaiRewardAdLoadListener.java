/*
 * Adds onRewardAdCached, which hands over the ready ad with its track id, to the shared start and
 * failure callbacks.
 */
package com.kwai.network.sdk.loader.business.reward.interf;

import com.kwai.network.sdk.loader.business.reward.data.KwaiRewardAd;
import com.kwai.network.sdk.loader.common.interf.IKwaiAdLoadListener;

public interface IKwaiRewardAdLoadListener extends IKwaiAdLoadListener {
    void onRewardAdCached(String trackId, KwaiRewardAd ad);
}
