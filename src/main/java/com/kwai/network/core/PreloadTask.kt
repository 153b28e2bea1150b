/*
 * Runs on a preload thread: it writes the URL into the media cache through
 * MediaPreloadCache.preloadSource. It then logs whether isCached reports the full content as
 * stored.
 */
package com.kwai.network.core

import android.content.Context
import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.cache.CacheDataSource

class PreloadTask @OptIn(UnstableApi::class) constructor(
    private val source: CacheDataSource,
    factory: DefaultDataSource.Factory,
    private val url: String,
    private val spec: DataSpec,
    private val context :Context
) : Runnable {
    @OptIn(UnstableApi::class)
    override fun run() {
        AdLogger.debug("ExoMediaPlayerCache", "执行预加载方法 $url")
        MediaPreloadCache.preloadSource(source, spec)
        AdLogger.debug(
            "ExoMediaPlayerCache",
            "预加载方法执行结束 此次是否成功 ${MediaPreloadCache.isCached(context, url)} $url  "
        )
    }
}
