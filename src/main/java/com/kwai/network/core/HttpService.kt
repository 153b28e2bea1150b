package com.kwai.network.core

/** Posts JSON requests to the ad server; runs through HttpClientImpl and JsonResponseCallback. */
interface HttpService {

    fun enqueue(request: HttpRequest, callback: HttpCallback)

    /** POST to `http://<main host><path>`; the appId header makes HostManager sign the request. */
    open class HttpRequest(path: String, body: String? = null) : SignedNetRequest(
        "http://" + NetIdcManager.getMainHost(HostManager.getHostType())
            .ifEmpty { ServiceProvider.getSDKConfig().host.orEmpty().substringBefore(',').trim() } + path,
        mutableMapOf("appId" to ServiceProvider.getSDKConfig().appId.orEmpty()), body
    )

    abstract class HttpCallback(val resultClass: Class<*>) {
        abstract fun onSuccess(request: HttpRequest, response: Any?, httpResponse: Response.HttpResponse)
        abstract fun onFailure(request: HttpRequest, e: Exception, httpResponse: Response.HttpResponse)
    }

    class Response {
        class HttpResponse(val code: Int, val message: String?)
    }
}

class HttpServiceImpl : HttpService {
    override fun enqueue(request: HttpService.HttpRequest, callback: HttpService.HttpCallback) {
        // resultClass is forwarded so the client parses the envelope's data into the type the
        // caller asked for.
        HttpClientImpl().request(request, object : HttpClient.HttpCallback<Any?> {
            override val resultClass = callback.resultClass

            // The caller's own request object is returned rather than the client's, and the
            // message is always null on success.
            override fun onSuccess(r: HttpClient.HttpRequest?, result: Any?, response: HttpClient.HttpResult.HttpResponse) =
                callback.onSuccess(request, result, HttpService.Response.HttpResponse(response.code, null))

            // A failure without an exception still gets a RuntimeException, and the response
            // message carries the exception's message, or null.
            override fun onFailure(r: HttpClient.HttpRequest?, exception: Exception?, response: HttpClient.HttpResult.HttpResponse) =
                callback.onFailure(request, exception ?: RuntimeException(), HttpService.Response.HttpResponse(response.code, exception?.message))
        })
    }
}
