package com.kwai.network.core

import java.io.IOException

/** What a player plays. android.media.MediaPlayer reads no manifest, so the url is played whatever the type. */
class DataSource @Throws(IOException::class) constructor(builder: Builder) {
    /**
     * A null or empty url throws IOException.
     */
    val url: String = builder.url?.takeIf { it.isNotEmpty() } ?: throw IOException("DataSource has no url")

    class Builder {
        @JvmField var url: String? = null
        @JvmField var manifest: String? = null
        @JvmField var type: Type = Type.URL
    }

    enum class Type { URL, MANIFEST }
}
