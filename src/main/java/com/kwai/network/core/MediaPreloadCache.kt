/*
 * Keeps one process-wide media3 SimpleCache, capped at 100 MB with least-recently-used eviction,
 * and fills it in the background. Each preload call starts a thread that runs a PreloadTask, which
 * streams the URL through a CacheDataSource into the cache via preloadSource. isCached then checks
 * whether the full content is stored. preloadThreads maps each URL to its latest thread, and both
 * preload and isCached give up when NetworkChecker reports no network.
 */
package com.kwai.network.core

import android.content.Context
import android.net.Uri
import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.database.ExoDatabaseProvider
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.CacheWriter
import androidx.media3.datasource.cache.ContentMetadata
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import java.util.concurrent.ConcurrentHashMap

object MediaPreloadCache {
    /**
     * The field is volatile so that the unlocked null check in getSimpleCache sees a cache built
     * on another thread.
     */
    @Volatile

    private var cache: SimpleCache? = null
    private val preloadThreads = ConcurrentHashMap<String, Thread>()
    private const val MAX_CACHE_BYTES = 100 * 1024 * 1024L

    @OptIn(UnstableApi::class)
    @JvmStatic
    fun getSimpleCache(context: Context): SimpleCache? {
        // This is double-checked locking: the second check inside the lock stops two racing
        // callers from each creating a SimpleCache on the same directory.
        return if (cache == null) {
            synchronized(MediaPreloadCache::class.java) {
                val evictor = LeastRecentlyUsedCacheEvictor(MAX_CACHE_BYTES)
                if (cache == null) cache = SimpleCache(
                    ServiceProvider.getMediaCacheDir(context), evictor, ExoDatabaseProvider(context.applicationContext)
                )
                cache
            }
        } else cache
    }

    @OptIn(UnstableApi::class)
    fun isCached(context: Context, url: String): Boolean {
        if (!NetworkChecker.isAvailable()) {
            return false
        }
        // The URL string is the lookup key because preload's DataSpec sets no custom key, so
        // CacheDataSource keys the content by its URI.
        val contains = getSimpleCache(context)!!.keys.contains(url)
        if (!contains) {
            return false
        }
        val cachedBytes = getSimpleCache(context)?.getCachedBytes(url, 0, -1)
        val contentLength = getSimpleCache(context)?.let {
            ContentMetadata.getContentLength(it.getContentMetadata(url))
        } ?: -1L
        // Only a known, non-empty length that is stored completely counts as cached.
        if (cachedBytes == 0L || cachedBytes == -1L || contentLength == 0L || contentLength == -1L) {
            return false
        }
        // For example, 2000 cached bytes of a 2000-byte resource return true, while 500 of 2000
        // return false.
        return cachedBytes == contentLength
    }

    @OptIn(UnstableApi::class)
    fun preload(context: Context, url: String?) {
        if (!NetworkChecker.isAvailable()) {
            return
        }
        url?.takeIf { it.isNotBlank() }?.let { preloadUrl ->
            val dataSpec = DataSpec(Uri.parse(preloadUrl))
            // Cross-protocol redirects are allowed, so a redirect between http and https is
            // followed.
            val httpFactory = DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true)
            val dataSourceFactory = DefaultDataSource.Factory(context, httpFactory)
            getSimpleCache(context)?.let {
                val cacheDataSource = CacheDataSource.Factory().setCache(it).setUpstreamDataSourceFactory(dataSourceFactory).createDataSource()
                val preloadTask = PreloadTask(cacheDataSource, dataSourceFactory, preloadUrl, dataSpec, context)
                val thread = Thread {
                    try {
                        preloadTask.run()
                    } finally {
                        // The two-argument remove deletes the entry only if it still points at
                        // this thread, so a finished older thread never drops a newer thread's
                        // entry.
                        preloadThreads.remove(preloadUrl, Thread.currentThread())
                    }
                }
                // A second preload of the same URL replaces the map entry, but the earlier thread
                // keeps running; each thread removes its own entry when it ends.
                preloadThreads[preloadUrl] = thread
                thread.start()
            }
        }
    }


    @UnstableApi
    fun preloadSource(cached: CacheDataSource, dataspec: DataSpec) {
        // CacheWriter.cache blocks until the DataSpec range is written, which is why it runs on
        // preload's own threads; a failure is only logged.
        runCatching {
            CacheWriter(
                cached,
                dataspec,
                null,
                null
            ).cache()
        }.onFailure {
            AdLogger.info("ExoMediaPlayerCache", "预加载有问题" + it.stackTraceToString())
            it.printStackTrace()
        }
    }

}
