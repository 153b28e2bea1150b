/*
 * Load callbacks shared by both ad kinds, each given the track id of the load.
 */
package com.kwai.network.sdk.loader.common.interf;

import com.kwai.network.sdk.constant.KwaiError;

public interface IKwaiAdLoadListener {
    void onAdLoadStart(String trackId);

    void onAdLoadFailed(String trackId, KwaiError error);
}
