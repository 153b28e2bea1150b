/*
 * Sends ad tracking hits and bridge-action log events. report builds the track URL with each param
 * appended as a query parameter, then runs the request on ThreadUtils.executor and logs the
 * response code. track sends the message to Loggers.reporter as one JSON event.
 */
package com.kwai.network.core

import android.net.Uri
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

class TrackRequest(val url: String)

object TrackReporter {
    private const val TAG = "TrackReporter"

    /** Requests the track URL with GET, params added as query parameters, off the main thread. */
    @JvmStatic
    fun report(request: TrackRequest, params: Map<String, String>) {
        ThreadUtils.executor.execute {
            try {
                val uri = Uri.parse(request.url).buildUpon()
                // appendQueryParameter encodes each key and value and keeps any query already in
                // the URL, so a URL ending in ?a=1 with params {k: v} becomes ?a=1&k=v.
                params.forEach { (k, v) -> uri.appendQueryParameter(k, v) }
                val connection = URL(uri.build().toString()).openConnection() as HttpURLConnection
                connection.connectTimeout = 10_000
                connection.readTimeout = 10_000
                // Reading responseCode is what connects and sends the GET; openConnection alone
                // sends nothing.
                AdLogger.debug(TAG, "track ${connection.url} -> ${connection.responseCode}")
                connection.disconnect()
            } catch (e: Exception) {
                // A bad URL, a timeout or an I/O error is only logged, and the caller is not told.
                AdLogger.error(TAG, "track failed ${request.url}", e)
            }
        }
    }

    @JvmStatic
    fun track(handlerInfo: HandlerInfo?, msg: String) {
        // Only msg reaches the event, under the key msg.
        Loggers.reporter.track("alliance_bridge_action", JSONObject().put("msg", msg))
    }
}
