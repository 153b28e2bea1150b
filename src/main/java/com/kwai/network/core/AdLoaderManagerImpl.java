/*
 * Builds ad loaders for interstitial and reward ads. Each build method looks up its ad service and
 * ConfigService through ServiceManager, then checks the matching feature switch with
 * isFeatureEnabled. When both services exist and the switch is on, the ad service creates the
 * loader from the given config. Otherwise an ErrorAdLoader is returned, carrying the config and an
 * error code, so a missing service or a disabled switch yields an error loader rather than null.
 */
package com.kwai.network.core;

import com.kuaishou.commercial.utility.ioc.ServiceManager;
import com.kwai.network.sdk.api.KwaiAdLoaderManager;
import com.kwai.network.sdk.constant.KwaiError;
import com.kwai.network.sdk.loader.business.interstitial.data.KwaiInterstitialAdConfig;
import com.kwai.network.sdk.loader.business.interstitial.data.KwaiInterstitialAdRequest;
import com.kwai.network.sdk.loader.business.interstitial.service.IKwaiInterstitialAdService;
import com.kwai.network.sdk.loader.business.reward.data.KwaiRewardAdConfig;
import com.kwai.network.sdk.loader.business.reward.data.KwaiRewardAdRequest;
import com.kwai.network.sdk.loader.business.reward.service.IKwaiRewardAdService;
import com.kwai.network.sdk.loader.common.interf.IKwaiAdLoader;

public class AdLoaderManagerImpl implements KwaiAdLoaderManager {
    private static final String INTERSTITIAL_MODULE_NAME = "Interstitial";
    private static final String REWARD_MODULE_NAME = "Reward";
    private static final String TAG = "KwaiAdLoaderManagerImpl";

    @Override
    public IKwaiAdLoader<KwaiInterstitialAdRequest> buildInterstitialAdLoader(KwaiInterstitialAdConfig adConfig) {
        IKwaiInterstitialAdService interstitialAdService = ServiceManager.get(IKwaiInterstitialAdService.class);
        ConfigService switchService = ServiceManager.get(ConfigService.class);
        // A null service from ServiceManager is treated as an uninitialized SDK in the else
        // branch, and this check comes before the switch, so FEATURE_INIT_ERROR takes precedence
        // over FEATURE_DISABLE.
        if (interstitialAdService != null && switchService != null) {
            if (isFeatureEnabled(switchService, SwitchKey.SWITCH_ENABLE_FEATURE_INTERSTITIAL)) {
                AdLogger.debug(INTERSTITIAL_MODULE_NAME, "get interstitial loader.");
                return interstitialAdService.createKwaiAdLoaderInstance(adConfig);
            } else {
                AdLogger.debug(INTERSTITIAL_MODULE_NAME, "interstitial not available.");
                return new ErrorAdLoader<>(adConfig, KwaiError.FEATURE_DISABLE);
            }
        } else {
            AdLogger.debug(INTERSTITIAL_MODULE_NAME, "Please initialize SDK.");
            // Logs both lookups so the info log shows which one came back null.
            AdLogger.info(TAG, "interstitialAdService:" + interstitialAdService + "switchService:" + switchService);
            return new ErrorAdLoader<>(adConfig, KwaiError.FEATURE_INIT_ERROR);
        }
    }

    @Override
    public IKwaiAdLoader<KwaiRewardAdRequest> buildRewardAdLoader(KwaiRewardAdConfig adConfig) {
        IKwaiRewardAdService rewardAdService = ServiceManager.get(IKwaiRewardAdService.class);
        ConfigService switchService = ServiceManager.get(ConfigService.class);
        // Checks run in the same order as the interstitial path: services first, then
        // SwitchKey.SWITCH_ENABLE_FEATURE_REWARD.
        if (rewardAdService != null && switchService != null) {
            if (isFeatureEnabled(switchService, SwitchKey.SWITCH_ENABLE_FEATURE_REWARD)) {
                // 请求激励广告
                AdLogger.debug(REWARD_MODULE_NAME, "get reward loader.");
                return rewardAdService.createKwaiAdLoaderInstance(adConfig);
            } else {
                AdLogger.debug(REWARD_MODULE_NAME, "reward not available.");
                return new ErrorAdLoader<>(adConfig, KwaiError.FEATURE_DISABLE);
            }
        } else {
            AdLogger.debug(REWARD_MODULE_NAME, "Please initialize SDK.");
            AdLogger.info(TAG, "rewardAdService:" + rewardAdService + "switchService:" + switchService);
            return new ErrorAdLoader<>(adConfig, KwaiError.FEATURE_INIT_ERROR);
        }
    }

    /**
     * Reads the switch from ConfigService, passing true as the second argument of isEnabled, and
     * logs the key name with the result before returning it; being final, subclasses cannot change
     * the check both build methods share.
     */
    public final boolean isFeatureEnabled(ConfigService switchService, FeatureKey switchKey) {
        boolean enabled = switchService.isEnabled(switchKey, true);
        AdLogger.info(TAG, "Service" + "：" + switchKey.getName() + " :" + enabled);
        return enabled;
    }
}
