/*
 * Runnable that reports a failure with a RuntimeException "response is null" to the HttpResult
 * callback held by the JsonResponseCallback, passing along the request and HTTP response; nothing
 * happens when that callback is null.
 */
package com.kwai.network.core;

public final class NullResponseTask implements Runnable {

    public final JsonResponseCallback response;
    public final HttpClient.HttpRequest request;
    public final HttpClient.HttpResult.HttpResponse httpResponse;

    public NullResponseTask(
            JsonResponseCallback response, HttpClient.HttpRequest request,
            HttpClient.HttpResult.HttpResponse httpResponse) {
        this.response = response;
        this.request = request;
        this.httpResponse = httpResponse;
    }

    @Override
    public final void run() {
        final HttpClient.HttpResult callback = response.callback;
        if (callback != null) {
            callback.onFailure(
                    request, new RuntimeException("response is null"), httpResponse);
        }
    }
}
