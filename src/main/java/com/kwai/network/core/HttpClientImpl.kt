/*
 * Runs HTTP requests off the caller's thread. request wraps the typed callback in a
 * JsonResponseCallback and submits a RequestTask to the shared executor. The task then forwards
 * the call to the HttpClient that NetworkServiceProvider supplies. If that client throws, the task
 * builds a failure response, bumps JsonResponseCallback's static error counters and reports the
 * error.
 */
package com.kwai.network.core

import android.text.TextUtils

class HttpClientImpl : HttpClient {

    /**
     * Returns at once; the callback is invoked later from an executor thread.
     */
    override fun <T> request(request: HttpClient.HttpRequest?, callback: HttpClient.HttpResult<T>?) {
        val responseCallback = JsonResponseCallback(callback)
        ThreadUtils.executor.submit(RequestTask(request, responseCallback))
    }

    class RequestTask(
        private val httpRequest: HttpClient.HttpRequest?,
        private val responseCallback: JsonResponseCallback<*>
    ) : Runnable {
        override fun run() {
            if (httpRequest != null && !TextUtils.isEmpty("")) {
                (httpRequest as SignedNetRequest).headers.put("trace-context", "{\"laneId\":\"\"}")
            }
            val service: HttpClient? = NetworkServiceProvider.instance.get()
            if (service != null) {
                try {
                    service.request(httpRequest, responseCallback)
                } catch (t: Throwable) {
                    AdLogger.error(
                        "NetworkService", "network service post error",
                        t
                    )
                    // Wrapping turns any Throwable, Errors included, into an Exception for the
                    // failure callback.
                    val exception = RuntimeException(t)
                    JsonResponseCallback.errorCount++
                    JsonResponseCallback.totalErrorCount++
                    AdLogger.warn("NetworkService", "onNetWorkException " + exception.message)
                    // The -1 response stands for a failure that never produced an HTTP status.
                    responseCallback.onFailure(
                        httpRequest,
                        exception,
                        HttpClient.HttpResult.HttpResponse(-1)
                    )
                    responseCallback.reportError("onFailure", httpRequest, exception)
                }
            } else {
                // With no service the request is dropped and the callback is never invoked.
                AdLogger.warn("NetworkService", "network service is null")
            }
        }

    }

}
