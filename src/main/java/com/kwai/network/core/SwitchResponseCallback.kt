/*
 * Forwards results of the switch request to requestCallback when the response body is a non-null
 * AllianceSwitchModel. A null body or a failure is only logged, so in those cases the caller never
 * gets a result.
 */
package com.kwai.network.core

import com.kwai.network.core.HttpService.HttpCallback
import com.kwai.network.core.HttpService.HttpRequest
import com.kwai.network.core.HttpService.Response.HttpResponse
import com.kwai.network.library.switchconfig.model.AllianceSwitchModel

class SwitchResponseCallback(val requestCallback: RequestCallback<AllianceSwitchModel>, info: Class<*>
) : HttpCallback(info) {

    override fun onSuccess(request: HttpRequest, response: Any?, httpResponse: HttpResponse) {
        val model = response as AllianceSwitchModel?
        model?.let { requestCallback.onResult(it) }
        AdLogger.info("SwitchDataFetcher", "onResponse response:$model")
    }

    override fun onFailure(request: HttpRequest, e: Exception, httpResponse: HttpResponse) {
        AdLogger.info("SwitchDataFetcher", "onFailure httpResponse:$httpResponse")
    }
}
