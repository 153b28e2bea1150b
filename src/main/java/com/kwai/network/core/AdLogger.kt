/*
 * Wraps android.util.Log. info, debug, warn and error write under the caller's tag, and a null msg
 * is written as the text "null". log and logDebug are aliases, while logInfo and logError use the
 * fixed KwaiAdSDK tag and append the track id. InterstitialLogger is a TrackLogger with its own
 * tag.
 */
package com.kwai.network.core

import android.util.Log

/**
 * Writes the SDK's logs to android.util.Log under the caller's tag.
 */
object AdLogger {
    private const val TAG = "KwaiAdSDK"

    @JvmStatic
    fun info(tag: String?, msg: String?) {
        Log.i(tag, "$msg")
    }

    @JvmStatic
    fun debug(tag: String?, msg: String?) {
        Log.d(tag, "$msg")
    }

    @JvmStatic
    fun warn(tag: String?, msg: String?) {
        Log.w(tag, "$msg")
    }

    @JvmStatic
    @JvmOverloads
    fun error(tag: String?, msg: String?, tr: Throwable? = null) {
        Log.e(tag, "$msg", tr)
    }

    fun log(tag: String?, msg: String?) = info(tag, msg)

    fun logDebug(tag: String?, msg: String?) = debug(tag, msg)

    fun logInfo(trackId: String?, msg: String?) = info(TAG, "$msg, trackId: $trackId")

    fun logError(trackId: String?, msg: String?) = error(TAG, "$msg, trackId: $trackId")

    @JvmStatic
    fun logException(e: Throwable) = error(TAG, e.message, e)
}

internal object InterstitialLogger : TrackLogger() {
    override fun getTag(): String = "KwaiInterstitial"
}
