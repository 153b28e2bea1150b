// Replaces androidx.media3's SimpleCache, ContentMetadata and LeastRecentlyUsedCacheEvictor: one folder of files keyed
// by URL, each content length kept in the index, least recently used content dropped past a byte limit.
package androidx.media3.datasource.cache

import androidx.media3.database.ExoDatabaseProvider
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap

class SimpleCache(
    private val dir: File,
    private val evictor: LeastRecentlyUsedCacheEvictor,
    private val databaseProvider: ExoDatabaseProvider
) {
    // URL -> content length (-1 while unknown), least recently used first
    private val lengths = LinkedHashMap<String, Long>()
    private val locks = ConcurrentHashMap<String, Any>()

    /**
     * There is no folder lock here, whereas media3 throws IllegalStateException when a second
     * SimpleCache opens the same folder.
     */
    init {
        dir.mkdirs()
        databaseProvider.index.all.keys.filter { file(it).exists() }.sortedBy { file(it).lastModified() }
            .forEach { lengths[it] = databaseProvider.index.getLong(it, -1) }
    }

    val keys: Set<String>
        get() = synchronized(this) { lengths.keys.toSet() }

    /** Bytes stored from [position] on, at most [length] of them (-1: up to the end). */
    fun getCachedBytes(key: String, position: Long, length: Long): Long {
        val stored = (file(key).length() - position).coerceAtLeast(0)
        return if (length < 0) stored else minOf(stored, length)
    }

    fun getContentMetadata(key: String) = ContentMetadata(synchronized(this) { lengths[key] } ?: -1)

    internal fun lockFor(key: String): Any = locks.getOrPut(key) { Any() }

    internal fun file(key: String) =
        File(dir, MessageDigest.getInstance("SHA-1").digest(key.toByteArray()).joinToString("") { "%02x".format(it) })

    internal fun setContentLength(key: String, length: Long) = synchronized(this) {
        lengths.remove(key)
        lengths[key] = length
        databaseProvider.index.edit().putLong(key, length).apply()
    }

    /** Marks [key] as just used, then drops the least recently used content past the evictor's limit. */
    internal fun touch(key: String) = synchronized(this) {
        lengths.remove(key)?.let { lengths[key] = it }
        evictor.pick(lengths.keys.associateWith { file(it).length() }).forEach {
            lengths.remove(it)
            file(it).delete()
            databaseProvider.index.edit().remove(it).apply()
        }
    }
}

class ContentMetadata(private val contentLength: Long) {
    companion object {
        fun getContentLength(metadata: ContentMetadata) = metadata.contentLength
    }
}

class LeastRecentlyUsedCacheEvictor(private val maxBytes: Long) {
    /** [sizes] runs from least to most recently used; returns the keys to drop so the rest fit in maxBytes. */
    internal fun pick(sizes: Map<String, Long>): List<String> {
        var total = sizes.values.sum()
        val dropped = ArrayList<String>()
        for ((key, size) in sizes) {
            if (total <= maxBytes) break
            dropped += key
            total -= size
        }
        return dropped
    }
}
