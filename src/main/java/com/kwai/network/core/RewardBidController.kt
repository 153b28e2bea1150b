package com.kwai.network.core

import com.kwai.network.sdk.loader.common.interf.IKwaiBidController

/** Sends the reward ad's bid notices (track URLs of action type 1301 / 1302) as the interstitial ad's are sent. */
class RewardBidController(rewardData: RewardAdData) :
    IKwaiBidController by InterstitialBidController(rewardData.trackId, rewardData.adInfo)
