package com.kwai.network.core

import android.content.Context
import java.io.File
import java.net.HttpURLConnection

object SDKStoryUtils {
    private const val TIMEOUT_MS = 10_000

    /** The SDK's own folder in the app's cache, made on first use. */
    fun getBaseCacheDir(context: Context): File = File(context.cacheDir, "kwai_story").apply { mkdirs() }

    fun setupConnection(conn: HttpURLConnection) {
        conn.connectTimeout = TIMEOUT_MS
        conn.readTimeout = TIMEOUT_MS
        // Caches are off, so every read goes to the server.
        conn.useCaches = false
    }
}
