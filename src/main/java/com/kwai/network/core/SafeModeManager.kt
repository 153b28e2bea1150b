/*
 * Detects repeated failed starts through a flag kept in the safe_mode_sp preferences, and tells a
 * listener to enter safe mode. startMonitor sets the flag on each start and posts
 * SafeFlagResetTask ten seconds later. If the flag is still set at the next start, the crash count
 * goes up by one. recoverNormalMode sets the count back to zero.
 */
package com.kwai.network.core

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper

object SafeModeManager {

    /**
     * Makes startMonitor run at most once per process.
     */
    var safeModeStarted = false
    var safeModeEnabled = false

    @JvmStatic
    fun recoverNormalMode(context: Context) {
        AdLogger.info("AdSafeModeManager", "recoverNormalMode")
        context.getSharedPreferences("safe_mode_sp", Context.MODE_PRIVATE)?.edit()?.apply {
            putInt("safe_mode_crash_count", 0)
            commit()
        }
    }

    @JvmStatic
    fun startMonitor(context: Context, enterSafeModeListener: SafeModeListener) {
        if (safeModeStarted) {
            return
        }
        safeModeStarted = true
        AdLogger.info("AdSafeModeManager", "startSafeModeMonitor")

        // If the flag is still true, nothing cleared it after the previous start. That counts as
        // one crash, and the flag is then cleared.
        if (context.getSharedPreferences("safe_mode_sp", Context.MODE_PRIVATE)
                ?.getBoolean("safe_mode_safe_flg", false) == true
        ) {
            val crashCount = (context.getSharedPreferences("safe_mode_sp", Context.MODE_PRIVATE)
                ?.getInt("safe_mode_crash_count", 0) ?: 0) + 1
            AdLogger.info("AdSafeModeManager", "find safe flag.crashCount:$crashCount")
            context.getSharedPreferences("safe_mode_sp", Context.MODE_PRIVATE)?.edit()?.apply {
                putInt("safe_mode_crash_count", crashCount)
                commit()
            }

            context.getSharedPreferences("safe_mode_sp", Context.MODE_PRIVATE)?.edit()?.apply {
                putBoolean("safe_mode_safe_flg", false)
                commit()
            }
        }

        val crashCount = context.getSharedPreferences("safe_mode_sp", Context.MODE_PRIVATE)
            ?.getInt("safe_mode_crash_count", 0) ?: 0
        // Example: starting from 0, each start that finds the flag still set adds one, so the
        // second such start reaches 2 and calls the listener.
        val safeModeState = crashCount >= 2
        AdLogger.info(
            "AdSafeModeManager",
            "needEnterSafeMode,crashCount:$crashCount ,safeModeState:$safeModeState"
        )

        if (safeModeState) {
            AdLogger.info("AdSafeModeManager", "onEnterSafeMode")
            enterSafeModeListener.onEnterSafeMode()
        }

        context.getSharedPreferences("safe_mode_sp", Context.MODE_PRIVATE)?.edit()?.apply {
            putBoolean("safe_mode_safe_flg", true)
            commit()
        }
        AdLogger.info("AdSafeModeManager", "startCounting")
        Handler(Looper.getMainLooper()).postDelayed(SafeFlagResetTask(context), 10 * 1000L)


        AdLogger.info("AdSafeModeManager", "startAppBackGroundMonitor")
        var appContext: Context? = context
        // Walks applicationContext until it reaches an Application; if none is found, no
        // background monitor is posted.
        while (appContext != null && appContext !is Application) {
            appContext = appContext.applicationContext
        }
        (appContext as? Application)?.let {
            Handler(Looper.getMainLooper()).post(AppBackgroundMonitor(it, context))
        }
    }
}
