/*
 * The contract for preloading a video by URL from a position, with a context that may be null.
 */
package com.kwai.network.core

import android.content.Context

interface VideoPreloadService {
    fun preload(context: Context?, url: String, position: Long)
}
