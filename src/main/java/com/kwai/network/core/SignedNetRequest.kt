package com.kwai.network.core

/** A request whose headers HostManager.buildSignedUrl signs and moves into the query. */
open class SignedNetRequest(
    val url: String,
    val headers: MutableMap<String, String>,
    val body: String?,
    val httpMethod: String = "POST"
) : HttpClient.HttpRequest {
    override fun url() = url
    override fun headers() = headers
    /**
     * A null body sends no output and sets no Content-Type.
     */
    override fun body() = body
}
