/*
 * A loaded interstitial as the host sees it: price, readiness, a bid controller and show from an
 * activity.
 */
package com.kwai.network.sdk.loader.business.interstitial.data;

import android.app.Activity;

import com.kwai.network.sdk.loader.common.interf.IKwaiBidController;

public interface KwaiInterstitialAd {
    IKwaiBidController getBidController();

    String getPrice();

    boolean isReady();

    void show(Activity activity);
}
