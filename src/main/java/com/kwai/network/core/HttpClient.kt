package com.kwai.network.core

interface HttpClient {

    /**
     * Generic per call, so one client serves callbacks of any result type.
     */
    fun <T> request(request: HttpRequest?, callback: HttpResult<T>?)

    interface HttpRequest {
        fun url(): String
        fun headers(): Map<String, String>?
        fun body(): String?
    }

    interface HttpResult<T> {
        fun onSuccess(request: HttpRequest?, result: T?, response: HttpResponse)
        fun onFailure(request: HttpRequest?, exception: Exception?, response: HttpResponse)

        /** [code] is the HTTP code, the envelope's status on a JSON failure, or -1 without a response. */
        class HttpResponse(val code: Int)
    }

    /** A result whose envelope `data` is parsed into [resultClass] (String keeps the text). */
    interface HttpCallback<T> : HttpResult<T> {
        val resultClass: Class<*>
    }
}
