package com.kwai.network.core

import com.kuaishou.commercial.utility.ioc.ServiceManager
import com.kwai.network.core.HttpService.HttpCallback
import com.kwai.network.core.HttpService.HttpRequest
import com.kwai.network.core.HttpService.Response.HttpResponse
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.random.Random
import org.json.JSONObject

interface LogReportService {
    fun report(eventId: String, content: String)
}

class LogReportServiceImpl : LogReportService {
    override fun report(eventId: String, content: String) {
        // Body example: {"eventId":"e1","content":"c"}.
        val body = JSONObject().put("eventId", eventId).put("content", content).toString()
        // With no HttpService registered, the event is dropped without a log.
        ServiceManager.get(HttpService::class.java)?.enqueue(
            HttpRequest("/rest/n/log/report", body),
            object : HttpCallback(String::class.java) {
                // Nothing is read from a successful response.
                override fun onSuccess(request: HttpRequest, response: Any?, httpResponse: HttpResponse) {}

                override fun onFailure(request: HttpRequest, e: Exception, httpResponse: HttpResponse) {
                    // A failure is only logged; the event is not sent again.
                    AdLogger.warn("LogReportService", "report $eventId failed: ${httpResponse.code} ${e.message}")
                }
            })
    }
}

/**
 * Events wait in queue; nothing is drained until recorder is set at init.
 */
class DrainState {
    @JvmField
    @Volatile
    var recorder: LogReportService? = null

    @JvmField
    @Volatile
    var queue = ConcurrentLinkedQueue<DrainEvent>()
}

class DrainEvent(@JvmField val ratio: Float, @JvmField val eventId: String, private val content: String) {
    /**
     * Prints as its content, not as the event's fields.
     */
    override fun toString(): String = content
}

abstract class BaseTask : Runnable {
    abstract fun drain()

    override fun run() = drain()
}

object SamplingUtils {
    /**
     * nextFloat is in [0, 1), so a ratio of 0 or below never reports and a ratio of 1 or above
     * always does.
     */
    @JvmStatic
    fun shouldReport(ratio: Float): Boolean = Random.nextFloat() < ratio
}
