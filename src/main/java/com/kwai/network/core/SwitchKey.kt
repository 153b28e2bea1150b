package com.kwai.network.core

object SwitchKey {
    /**
     * JvmField lets Java read these as plain static fields.
     */
    @JvmField val SWITCH_ENABLE_FEATURE_INTERSTITIAL = FeatureKey("enableInterstitial")
    @JvmField val SWITCH_ENABLE_FEATURE_REWARD = FeatureKey("enableReward")
    @JvmField val SWITCH_ENABLE_FEATURE_NET_IDC = FeatureKey("enableNetIdc")
    @JvmField val SWITCH_UPDATE_DELAY_TIME = FeatureKey("switchUpdateDelayTime")
    /** Its value is a DataCheckRuleMap as a JSON object. */
    @JvmField val SWITCH_DATA_MONITOR_RULES = FeatureKey("dataMonitorRules")
}
