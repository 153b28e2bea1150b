/*
 * Routes every event the same way. reportEvent puts the event on the shared DrainState queue, with
 * its JSON as text, and submits a new QueueDrainTask over that state to the executor, one per
 * event. The five other report methods and every Loggers entry lead to this one object, and
 * StatsReporter builds its two stats events on top of it.
 */
package com.kwai.network.core

import org.json.JSONObject

/**
 * The one event reporter: each event goes into QueueDrainTask's queue, which hands it on to the
 * LogReportService.
 */
internal object EventReporter : TrackLogger() {
    @JvmField
    val state = DrainState()

    override fun getTag(): String = "KwaiAdEvent"

    fun reportEvent(eventId: String, json: JSONObject?) {
        // A null json is sent as "{}".
        state.queue.add(DrainEvent(1f, eventId, json?.toString() ?: "{}"))
        ThreadUtils.executor.execute(QueueDrainTask(state))
    }

    fun log(eventId: String, json: JSONObject?) = reportEvent(eventId, json)

    fun logEvent(eventId: String, json: JSONObject?) = reportEvent(eventId, json)

    fun report(eventId: String, json: JSONObject?) = reportEvent(eventId, json)

    fun track(eventId: String, json: JSONObject?) = reportEvent(eventId, json)

    fun trackFailed(eventId: String, json: JSONObject?) = reportEvent(eventId, json)
}

internal object Loggers {
    val networkLogger = EventReporter
    val reporter = EventReporter
    val interstitial = EventReporter
    val eventLogger = EventReporter
    val pageLogger = EventReporter
    val reward = EventReporter
    val dataMonitorLogger = EventReporter
}

/**
 * Writes success as 1 or 0. Because JSONObject.put with a null value removes the key, a null track
 * id, creative id, msg or source id is left out of the event.
 */
internal object StatsReporter {
    fun reportLoad(trackId: String?, creativeId: Any?, success: Boolean, hasNativeLib: Boolean, msg: String?) =
        EventReporter.reportEvent(
            "alliance_request_finish",
            stats(trackId, creativeId, success, msg).put("has_native_lib", hasNativeLib)
        )

    fun report(trackId: String?, creativeId: Any?, sourceId: String?, success: Boolean, msg: String?) =
        EventReporter.reportEvent(
            "alliance_page_show_finish",
            stats(trackId, creativeId, success, msg).put("source_id", sourceId)
        )

    private fun stats(trackId: String?, creativeId: Any?, success: Boolean, msg: String?) = JSONObject()
        .put("track_id", trackId)
        .put("creative_id", creativeId)
        .put("success", if (success) 1 else 0)
        .put("msg", msg)
}
