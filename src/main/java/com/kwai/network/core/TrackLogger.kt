/*
 * Gives each subclass tagged info, error and debug logging that appends the track id to every
 * message, plus a static helper under a fixed tag.
 */
package com.kwai.network.core

internal abstract class TrackLogger {

    abstract fun getTag(): String

    fun logInfo(trackId: String?, msg: String?) {
        AdLogger.info(getTag(), "$msg, trackId: $trackId")
    }

    fun logError(trackId: String?, msg: String?, tr: Throwable? = null) {
        AdLogger.error(getTag(), "$msg, trackId: $trackId", tr)
    }

    fun logDebug(trackId: String?, msg: String?) {
        AdLogger.debug(getTag(), "$msg, trackId: $trackId")
    }

    /**
     * Returns this same instance.
     */
    val logger: TrackLogger get() = this

    companion object {
        fun log(trackId: String?, msg: String?) = AdLogger.info("TrackLogger", "$msg, trackId: $trackId")
    }
}
