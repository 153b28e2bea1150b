/*
 * Adapts a string HTTP result into a typed callback. The body is parsed as a JSON envelope of
 * status, message and data, and the outcome is posted as a task to the TaskScheduler from
 * ServiceManager. The callbacked flag lets only the first onSuccess or onFailure through; a later
 * onSuccess is logged and reported instead. Success tries to reset HostManager to the main host,
 * and failure asks it to switch hosts. Error reports are capped by counters that all instances
 * share.
 */
package com.kwai.network.core

import android.text.TextUtils
import com.kuaishou.commercial.utility.ioc.ServiceManager
import org.json.JSONObject
import java.lang.reflect.ParameterizedType

class JsonResponseCallback<T>(@JvmField val callback: HttpClient.HttpResult<T>?) :
    HttpClient.HttpResult<String> {
    @Volatile
    var callbacked = false

    override fun onSuccess(
        request: HttpClient.HttpRequest?,
        str: String?,
        response: HttpClient.HttpResult.HttpResponse
    ) {
        // Any success clears the shared error counter, even a duplicate success that is rejected
        // just below.
        errorCount = 0
        if (callbacked) {
            AdLogger.warn("NetworkService", "onResponse callbacked")
            reportError("onResponse", request, null)
            return
        }
        callbacked = true
        HostManager.tryResetToMainHost(request)
        // An empty body is delivered as a header-only result for HEAD requests and as a
        // null-response result otherwise; no JSON is parsed in either case.
        if (str.isNullOrEmpty()) {
            post(
                if (TextUtils.equals((request as SignedNetRequest?)?.httpMethod, "HEAD"))
                    HeaderResultTask(this, request, response)
                else NullResponseTask(this, request, response)
            )
            return
        }

        var parseResult: JsonResponse<Any?>? = null
        run {
            // With no callback nothing is parsed, so parseResult stays null and no result task is
            // posted.
            if (callback == null) return@run
            try {
                if (callback is HttpClient.HttpCallback<*>) {
                    parseResult = JsonResponse<Any?>()
                    val jsonObject = JSONObject(str)
                    parseResult.status = jsonObject.optInt("status")
                    parseResult.message = jsonObject.optString("message")
                    val dataJson = jsonObject.optString("data")
                    // When the class's toString equals "class java.lang.String", data is delivered
                    // as the raw string. Any other type needs a no-arg constructor and must
                    // implement IJsonParse.
                    if (TextUtils.equals("class java.lang.String", callback.resultClass.toString())) {
                        parseResult.data = dataJson
                    } else if (!TextUtils.isEmpty(dataJson)) {
                        val dataObj = callback.resultClass.newInstance()
                        (dataObj as IJsonParse).parseJson(JSONObject(dataJson))
                        parseResult.data = dataObj
                    } else {
                        parseResult.data = null
                    }
                    // The generic-interface fallback below is only for callbacks without a
                    // resultClass; a failed typed parse is delivered as the failure.
                    return@run
                }
            } catch (ea: Exception) {
                // A parse failure posts its own error task, and clearing parseResult keeps a
                // second result task from being posted below.
                post(CallbackParseErrorTask(this, ea, request, response))
                parseResult = null
                return@run
            }

            // Fall back to the type argument declared on the callback's interface
            try {
                val callbackClass: Class<*> = callback.javaClass
                val genericInterfaces = callbackClass.genericInterfaces
                if (genericInterfaces != null) {
                    // Takes the first type argument of the callback class's first generic
                    // interface; for example, a class declared as implementing SomeResult<Foo>
                    // yields Foo.
                    val typeArgument = (genericInterfaces[0] as ParameterizedType).actualTypeArguments[0]
                    parseResult = JsonResponse<Any?>()
                    val jsonObject = JSONObject(str)
                    parseResult.status = jsonObject.optInt("status")
                    parseResult.message = jsonObject.optString("message")
                    val dataJson = jsonObject.optString("data")
                    if (TextUtils.equals("class java.lang.String", typeArgument.toString())) {
                        parseResult.data = dataJson
                    } else if (!TextUtils.isEmpty(dataJson)) {
                        val dataObj = (typeArgument as Class<*>).newInstance()
                        (dataObj as IJsonParse).parseJson(JSONObject(dataJson))
                        parseResult.data = dataObj
                    } else {
                        parseResult.data = null
                    }
                }
            } catch (ea: Exception) {
                post(TypeParseErrorTask(this, ea, request, response))
                parseResult = null
            }
        }
        parseResult?.let {
            // Only status 200 counts as success. Any other status, including a missing one, which
            // optInt reads as 0, is delivered as a JSON failure.
            if (it.status == 200) {
                post(SuccessResultTask(this, request, it, response))
            } else {
                post(JsonFailureTask(this, request, it, response))
            }
        }
    }

    fun post(runnable: Runnable) {
        val scheduler = ServiceManager.get(TaskScheduler::class.java)
        // If no TaskScheduler is registered, the task is dropped.
        scheduler?.execute(runnable)
    }

    fun reportError(status: String?, request: HttpClient.HttpRequest?, e: Exception?) {
        AdLogger.warn(
            "NetworkService",
            "tryReportNetWorkException $status ${e?.message}"
        )
        // Reporting stops once errorCount exceeds 5 or totalErrorCount exceeds 50. Both counters
        // are companion fields shared by every callback.
        if (errorCount > 5) {
            return
        }
        if (totalErrorCount > 50) {
            return
        }
        val eJson = JSONObject()
        eJson.put("url", request?.url() ?: " ")
        eJson.put("error_times", errorCount)
        eJson.put("total_error_times", totalErrorCount)
        eJson.put("msg", e?.message ?: " ")
        eJson.put("status", status)
        Loggers.networkLogger.reportEvent("alliance_network_error", eJson)
    }

    override fun onFailure(
        request: HttpClient.HttpRequest?,
        exception: Exception?,
        response: HttpClient.HttpResult.HttpResponse
    ) {

        if (callbacked) {
            AdLogger.warn("NetworkService", "onFailure callbacked")
            return
        }

        callbacked = true

        // The callback runs on the scheduler, while the host switch happens at once on the calling
        // thread.
        post(Runnable {
            callback?.onFailure(request, exception, response)
        })
        HostManager.trySwitchHost(request)
    }

    companion object {

        @Volatile
        var totalErrorCount = 0

        @Volatile
        var errorCount = 0
    }


}
