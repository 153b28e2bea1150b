/*
 * Show-time callbacks of an interstitial ad: show failure, play completion and close.
 */
package com.kwai.network.sdk.loader.business.interstitial.interf;

import com.kwai.network.sdk.constant.KwaiError;

public interface IKwaiInterstitialAdListener {
    void onAdShowFailed(KwaiError error);

    void onAdPlayComplete();

    void onAdClose();
}
