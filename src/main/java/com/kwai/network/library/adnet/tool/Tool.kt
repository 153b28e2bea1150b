package com.kwai.network.library.adnet.tool

/** What HostManager.buildSignedUrl signs, and with which MAC. */
object Tool {
    /**
     * The body is signed exactly as given.
     */
    fun inputContent(body: String): String = body

    /**
     * A standard JCA MAC name.
     */
    fun algorithm(): String = "HmacSHA256"
}
