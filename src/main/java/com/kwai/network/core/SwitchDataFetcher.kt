package com.kwai.network.core

import org.json.JSONObject

class SwitchDataFetcher {
    fun buildRequest(): HttpService.HttpRequest {
        val body = JSONObject()
        // A null appId is stored as JSON null, not left out.
        ServiceProvider.putSafely(body, "appId", ServiceProvider.getSDKConfig().appId)
        return HttpService.HttpRequest("/rest/n/switch/config", body.toString())
    }
}
