package com.kwai.network.core

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/** Counts the ad's time down on the main thread and runs onFinish at zero; pause keeps the time left. */
class RewardTimer(private var remainingMs: Long, private val onFinish: Runnable) {
    private val handler = Handler(Looper.getMainLooper())
    private var resumedAt = 0L

    fun resume() {
        // resumedAt > 0 means the timer is running, so a second resume does not post twice.
        if (resumedAt > 0 || remainingMs <= 0) return
        resumedAt = SystemClock.elapsedRealtime()
        handler.postDelayed(onFinish, remainingMs)
    }

    fun pause() {
        if (resumedAt == 0L) return
        handler.removeCallbacks(onFinish)
        // Example: 5000 ms left, paused 1200 ms after resume, leaves 3800 ms.
        remainingMs -= SystemClock.elapsedRealtime() - resumedAt
        resumedAt = 0
    }

    fun stop() {
        handler.removeCallbacks(onFinish)
        // With no time left, later resume calls do nothing.
        remainingMs = 0
        resumedAt = 0
    }
}
