/*
 * A loaded reward ad as the host sees it: price, readiness, a bid controller and show.
 */
package com.kwai.network.sdk.loader.business.reward.data;

import android.app.Activity;

import com.kwai.network.sdk.loader.common.interf.IKwaiBidController;

public interface KwaiRewardAd {
    IKwaiBidController getBidController();

    String getPrice();

    boolean isReady();

    void show(Activity activity);
}
