/*
 * The error value passed to load and show listeners. Data class equality compares both code and
 * message, and the companion holds the SDK's fixed errors.
 */
package com.kwai.network.sdk.constant

data class KwaiError(val code: Int, val msg: String?) {
    companion object {
        @JvmField val FEATURE_DISABLE = KwaiError(40001, "feature is disabled")
        @JvmField val FEATURE_INIT_ERROR = KwaiError(40002, "sdk is not initialized")
        @JvmField val REQUEST_TIMES_ERROR = KwaiError(40003, "a loader loads only once")
        @JvmField val NO_FILL = KwaiError(40004, "no ad filled")
    }
}
