package com.kwai.network.core

import android.content.Context
import com.kuaishou.commercial.utility.ioc.ServiceManager

/** Preloads the whole video into MediaPreloadCache, whatever the position. */
class VideoPreloadServiceImpl : VideoPreloadService {
    override fun preload(context: Context?, url: String, position: Long) {
        // A null context falls back to the one ServiceManager holds.
        MediaPreloadCache.preload(context ?: ServiceManager.getContext(), url)
    }
}
