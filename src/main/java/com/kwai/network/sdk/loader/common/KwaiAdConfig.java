/*
 * The base of the ad configs. It holds the load listener, typed by L, so each ad kind gets its own
 * listener interface back.
 */
package com.kwai.network.sdk.loader.common;

import com.kwai.network.sdk.loader.common.interf.IKwaiAdLoadListener;

public class KwaiAdConfig<L extends IKwaiAdLoadListener> {
    private final L adLoadListener;

    public KwaiAdConfig(L adLoadListener) {
        this.adLoadListener = adLoadListener;
    }

    public L getAdLoadListener() {
        return adLoadListener;
    }
}
