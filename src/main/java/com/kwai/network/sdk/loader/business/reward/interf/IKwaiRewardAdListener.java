/*
 * Show-time callbacks of a reward ad: show failure, click and close.
 */
package com.kwai.network.sdk.loader.business.reward.interf;

import com.kwai.network.sdk.constant.KwaiError;

public interface IKwaiRewardAdListener {
    void onAdShowFailed(KwaiError error);

    void onAdClick();

    void onAdClose();
}
