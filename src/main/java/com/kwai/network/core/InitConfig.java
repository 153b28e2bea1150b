/*
 * Holds the Android context and SdkConfig used for initialization, with an init mode that starts
 * as KwaiInitMode.NORMAL and an enabled flag that starts true.
 */
package com.kwai.network.core;

import android.content.Context;

import com.kwai.network.sdk.api.KwaiInitMode;
import com.kwai.network.sdk.api.SdkConfig;

public class InitConfig implements Config {

    public Context context;
    public SdkConfig sdkConfig;

    public KwaiInitMode initMode = KwaiInitMode.NORMAL;
    public boolean enabled = true;

    public InitConfig(Context context, SdkConfig sdkConfig) {
        this.sdkConfig = sdkConfig;
        this.context = context;
    }
}
