/*
 * Presents a reward ad fragment. It reports show failures to tracking and to the ad listener,
 * forwards lifecycle changes to an optional timer, and sums visible time across pause and resume.
 */
package com.kwai.network.core

import android.os.SystemClock
import android.view.View
import com.kwai.network.feature.reward.kwai.KwaiRewardFragment
import org.json.JSONObject

internal class RewardPresenter(view: KwaiRewardFragment) : BaseRewardPresenter(view) {
    private var timer: RewardTimer? = null

    private var lastResumeTime: Long = 0L

    private var totalShowTime: Long = 0L

    override fun onShowFailed(code: Int, message: String) {
        (view as KwaiRewardFragment?)?.let { it.rewardEmptyView.visibility = View.VISIBLE }
        EventReporter.logInfo(model?.getTrackId(), message)
        val creativeId = model?.getCreativeId()
        val trackId = model?.getTrackId()
        val obj = JSONObject().apply {
            put("success", 0)
            put("msg", message)
            if (trackId != null) {
                put("track_id", trackId)
            }
            if (creativeId != null) {
                put("creative_id", creativeId)
            }
        }
        Loggers.reward.track("alliance_page_show_finish", obj)
        model?.listener?.onAdShowFailed(AdErrors.create(code, message))
    }

    override fun onDestroy() {
        EventReporter.logDebug(getTrackId(), "onDestroy")
        timer?.stop()
        // The listener hears onAdClose before the base class's destroy runs.
        model?.listener?.onAdClose()
        super.onDestroy()
    }

    override fun getTrackId(): String? {
        return model?.getTrackId()
    }

    override fun onStart() {
        lastResumeTime = SystemClock.elapsedRealtime()

    }

    override fun onPause() {
        EventReporter.logDebug(getTrackId(), "onPause")
        timer?.pause()

        // 累计当前的显示时间
        if (lastResumeTime > 0) {
            // 获取当前时间，计算这段时间的显示时长
            val currentTime = SystemClock.elapsedRealtime()
            // Example: a start at 1000 ms and a pause at 4000 ms adds 3000 ms. A second pause
            // without a resume adds nothing, because the mark is 0.
            totalShowTime += (currentTime - lastResumeTime)
            lastResumeTime = 0L // pause后重置标记
        }
    }

    override fun onResume() {
        EventReporter.logDebug(getTrackId(), "onResume")
        timer?.resume()

        // 开始新的显示时间计算
        if (lastResumeTime <= 0) {
            // Only restarts the mark after a pause reset it, so the onResume that follows onStart
            // keeps the original start.
            lastResumeTime = SystemClock.elapsedRealtime()
        }
    }
}
