/*
 * KwaiAdSDK registers the reward implementation under this service. It builds a loader bound to
 * the given config.
 */
package com.kwai.network.sdk.loader.business.reward.service;

import com.kwai.network.sdk.loader.business.reward.data.KwaiRewardAdConfig;
import com.kwai.network.sdk.loader.business.reward.data.KwaiRewardAdRequest;
import com.kwai.network.sdk.loader.common.interf.IKwaiAdLoader;

public interface IKwaiRewardAdService {
    IKwaiAdLoader<KwaiRewardAdRequest> createKwaiAdLoaderInstance(KwaiRewardAdConfig adConfig);
}
