// Replaces androidx.media3's CacheDataSource and CacheWriter: download a DataSpec's content from upstream into a SimpleCache.
package androidx.media3.datasource.cache

import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultDataSource
import java.io.FileOutputStream
import java.io.IOException

class CacheDataSource internal constructor(internal val cache: SimpleCache, internal val upstream: DefaultDataSource.Factory) {
    class Factory {
        private var cache: SimpleCache? = null
        private var upstream: DefaultDataSource.Factory? = null

        fun setCache(cache: SimpleCache) = apply { this.cache = cache }

        fun setUpstreamDataSourceFactory(factory: DefaultDataSource.Factory) = apply { upstream = factory }

        fun createDataSource() = CacheDataSource(checkNotNull(cache), checkNotNull(upstream))
    }
}

/**
 * This stub has no cancel(), unlike media3's CacheWriter.
 */
class CacheWriter(
    private val dataSource: CacheDataSource,
    private val dataSpec: DataSpec,
    temporaryBuffer: ByteArray?,
    private val progressListener: ProgressListener?
) {
    private val buffer = temporaryBuffer ?: ByteArray(128 * 1024)

    fun interface ProgressListener {
        fun onProgress(requestLength: Long, bytesCached: Long, newBytesCached: Long)
    }

    /** Blocks until the whole content is cached; throws when the download fails or ends short. */
    @Throws(IOException::class)
    fun cache() {
        val cache = dataSource.cache
        val key = dataSpec.uri.toString()
        synchronized(cache.lockFor(key)) {
            try {
                val known = ContentMetadata.getContentLength(cache.getContentMetadata(key))
                // In this stub, anything short of the full known length, including a partly
                // written file, is fetched again from byte 0 and overwritten, unlike media3's
                // CacheWriter, which fetches only the ranges not yet cached.
                if (known > 0 && cache.getCachedBytes(key, 0, -1) == known) return
                val conn = dataSource.upstream.open(dataSpec.uri)
                try {
                    if (conn.responseCode !in 200..299) throw IOException("HTTP ${conn.responseCode} for $key")
                    val length = conn.contentLengthLong
                    cache.setContentLength(key, length)
                    var cached = 0L
                    conn.inputStream.use { input ->
                        FileOutputStream(cache.file(key)).use { output ->
                            while (true) {
                                val n = input.read(buffer)
                                if (n < 0) break
                                output.write(buffer, 0, n)
                                cached += n
                                progressListener?.onProgress(length, cached, n.toLong())
                            }
                        }
                    }
                    if (length < 0) cache.setContentLength(key, cached)
                    else if (cached < length) throw IOException("Ended at $cached of $length bytes: $key")
                } finally {
                    conn.disconnect()
                }
            } finally {
                cache.touch(key)
            }
        }
    }
}
