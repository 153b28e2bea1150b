package com.kwai.network.core

import com.kuaishou.commercial.utility.ioc.ServiceManager
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** The transport: sends a request to its signed URL and hands on the body as text. */
class NetworkHttpClient : HttpClient {

    @Suppress("UNCHECKED_CAST")
    override fun <T> request(request: HttpClient.HttpRequest?, callback: HttpClient.HttpResult<T>?) {
        // Stays -1 when the request fails before any response code arrives.
        var code = -1
        try {
            // Precondition: request is non-null and a SignedNetRequest; otherwise the exception
            // escapes, as the catch takes only IOException.
            val conn = URL(HostManager.buildSignedUrl(request!!)).openConnection() as HttpURLConnection
            conn.connectTimeout = 10_000
            conn.readTimeout = 10_000
            conn.requestMethod = (request as SignedNetRequest).httpMethod
            // Only a request with a body turns on output and sends it as JSON.
            request.body()?.let { body ->
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json")
                // Kotlin's toByteArray encodes the body as UTF-8.
                conn.outputStream.use { it.write(body.toByteArray()) }
            }
            code = conn.responseCode
            // A code outside 2xx goes through the catch below and keeps its code.
            if (code !in 200..299) throw IOException("http code $code")
            val text = conn.inputStream.bufferedReader().use { it.readText() }
            // T is erased, so this cast checks nothing; the raw text goes on for the callback to
            // parse.
            callback?.onSuccess(request, text as T, HttpClient.HttpResult.HttpResponse(code))
        } catch (e: IOException) {
            AdLogger.warn("NetworkHttpClient", "request failed code = $code ${e.message}")
            callback?.onFailure(request, e, HttpClient.HttpResult.HttpResponse(code))
        }
    }
}

/** Hands out the HttpClient that NetInitTask registers. */
class NetworkServiceProvider private constructor() {
    /**
     * Null until an HttpClient is registered.
     */
    fun get(): HttpClient? = ServiceManager.get(HttpClient::class.java)

    companion object {
        val instance = NetworkServiceProvider()
    }
}
