package com.kwai.network.core

import com.kwai.network.core.HttpClient.HttpRequest
import com.kwai.network.core.HttpClient.HttpResult
import com.kwai.network.core.HttpClient.HttpResult.HttpResponse

// The results JsonResponseCallback posts to the TaskScheduler, beside NullResponseTask.

class SuccessResultTask(
    val response: JsonResponseCallback<*>, val request: HttpRequest?,
    val result: JsonResponse<Any?>, val httpResponse: HttpResponse
) : Runnable {
    /**
     * The unchecked cast lets result.data, typed Any?, reach a callback of any result type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        (response.callback as HttpResult<Any?>?)?.onSuccess(request, result.data, httpResponse)
    }
}

/** A status other than 200: a failure with the envelope's status and message. */
class JsonFailureTask(
    val response: JsonResponseCallback<*>, val request: HttpRequest?,
    val result: JsonResponse<Any?>, val httpResponse: HttpResponse
) : Runnable {
    override fun run() {
        // The envelope's status stands in for the HTTP code. With no callback, nothing is
        // delivered.
        response.callback?.onFailure(request, RuntimeException(result.message), HttpResponse(result.status))
    }
}

/** A HEAD request answers with headers only: a success without a body. */
class HeaderResultTask(
    val response: JsonResponseCallback<*>, val request: HttpRequest?, val httpResponse: HttpResponse
) : Runnable {
    override fun run() {
        response.callback?.onSuccess(request, null, httpResponse)
    }
}

/** The parse into the callback's resultClass failed: reported, then delivered as the failure. */
class CallbackParseErrorTask(
    val response: JsonResponseCallback<*>, val e: Exception,
    val request: HttpRequest?, val httpResponse: HttpResponse
) : Runnable {
    override fun run() {
        // The report comes before delivery, so it is made even if the callback throws.
        response.reportError("parseError", request, e)
        response.callback?.onFailure(request, e, httpResponse)
    }
}

/**
 * Unlike CallbackParseErrorTask, this failure is only delivered, not reported.
 */
class TypeParseErrorTask(
    val response: JsonResponseCallback<*>, val e: Exception,
    val request: HttpRequest?, val httpResponse: HttpResponse
) : Runnable {
    override fun run() {
        response.callback?.onFailure(request, e, httpResponse)
    }
}
