package com.kwai.network.core

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

fun interface SafeModeListener {
    fun onEnterSafeMode()
}

/**
 * Clears this launch's safe flag, so the launch does not count as a crash.
 */
class SafeFlagResetTask(private val context: Context) : Runnable {
    override fun run() {
        AdLogger.info("AdSafeModeManager", "resetSafeFlag")
        // commit rather than apply, so the flag is written before run returns.
        context.getSharedPreferences("safe_mode_sp", Context.MODE_PRIVATE).edit()
            .putBoolean("safe_mode_safe_flg", false).commit()
    }
}

/**
 * A launch that reaches the background (no activity started) did not crash on start, so its safe
 * flag is cleared then, even before the 10 s.
 */
class AppBackgroundMonitor(private val app: Application, private val context: Context) :
    Runnable, Application.ActivityLifecycleCallbacks {
    /**
     * Counts started minus stopped activities; zero or below means background.
     */
    private var started = 0

    /**
     * Counting starts at registration, so an activity already started then drives the count below
     * zero when it stops, which also resets the flag.
     */
    override fun run() = app.registerActivityLifecycleCallbacks(this)

    override fun onActivityStarted(activity: Activity) {
        started++
    }

    override fun onActivityStopped(activity: Activity) {
        if (--started <= 0) {
            // Unregistering first means the reset runs only once.
            app.unregisterActivityLifecycleCallbacks(this)
            SafeFlagResetTask(context).run()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
