package com.kwai.network.core

import com.kwai.network.sdk.constant.KwaiError

object AdErrors {
    /** The ad's page model does not decode. */
    const val SHOW_ERROR = 40100

    /**
     * Wraps a code and message in the SDK's public error type. msg may be null.
     */
    fun create(code: Int, msg: String?) = KwaiError(code, msg)
}
