/*
 * Maps action parameter keys onto the reward fragment: firstFrameStarted sets its flag and
 * finishActivity closes it. Other keys are ignored, and a null fragment turns both into no-ops.
 */
package com.kwai.network.core

import com.kwai.network.feature.reward.kwai.KwaiRewardFragment

class RewardEventListener(val fragment: RewardView?)  : ActionHandler {
    override fun handleAction(action: ActionParams) {
        action.parameters?.forEach {
            when(it.key){
              "firstFrameStarted" -> (fragment as KwaiRewardFragment?)?.isFirstFrameStarted = true
                "finishActivity" -> (fragment as KwaiRewardFragment?)?.finishActivity()
            }

        }
    }
}
