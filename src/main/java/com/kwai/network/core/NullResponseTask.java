package com.kwai.network.core;

/**
 * Reports a "response is null" failure to the response's callback; it does nothing when that
 * callback is absent.
 */
public final class NullResponseTask implements Runnable {

    public final JsonResponseCallback response;
    public final HttpClient.HttpRequest request;
    public final HttpClient.HttpResult.HttpResponse callback;

    public NullResponseTask(
            JsonResponseCallback response, HttpClient.HttpRequest request,
            HttpClient.HttpResult.HttpResponse callback) {
        this.response = response;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // This local shadows the field of the same name; the field is passed on as the third
        // argument.
        final HttpClient.HttpResult callback = response.callback;
        if (callback != null) {
            callback.onFailure(
                    request, new RuntimeException("response is null"), this.callback);
        }
    }
}
