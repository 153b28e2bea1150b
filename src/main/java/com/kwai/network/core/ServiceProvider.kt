package com.kwai.network.core

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.kwai.network.sdk.api.SdkConfig
import org.json.JSONException
import org.json.JSONObject
import java.io.File

object ServiceProvider {
    /** Set by the start (KwaiAdSDK.init). */
    @JvmStatic
    var initConfig: InitConfig? = null

    fun execute(r: Runnable) = ThreadUtils.executor.execute(r)

    /**
     * Uses the same executor as execute; there is no separate async pool.
     */
    fun runAsync(r: Runnable) = execute(r)

    fun putSafely(json: JSONObject, key: String, value: Any?) {
        try {
            // wrap stores null as JSONObject.NULL; a value it cannot convert comes back null, and
            // put then removes the key.
            json.put(key, JSONObject.wrap(value))
        } catch (e: JSONException) {
            // A NaN or infinite number is rejected; it is logged and the key left unset.
            AdLogger.warn("ServiceProvider", "putSafely $key: ${e.message}")
        }
    }

    /** Before init, a config with nothing set. */
    fun getSDKConfig(): SdkConfig = initConfig?.sdkConfig ?: SdkConfig(null, null, null)

    fun getMediaCacheDir(context: Context): File = File(context.cacheDir, "kwai_media").apply { mkdirs() }

    /**
     * Opens the deeplink, else the url. Returns null when opened, else the failure.
     */
    fun openLandingPage(context: Context, url: String?, deeplink: String?): Any? {
        var failure: Any? = "no url to open"
        // The deeplink is tried first; the url is tried only when the deeplink is missing or
        // fails.
        for (target in listOf(deeplink, url)) {
            if (target.isNullOrEmpty()) continue
            // NEW_TASK, since context need not be an activity.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(target)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            failure = if (context.packageManager.resolveActivity(intent, 0) == null) {
                "no activity for $target"
            } else try {
                context.startActivity(intent)
                return null
            } catch (e: Exception) {
                e
            }
        }
        // The last failure: a reason string or the thrown exception.
        return failure
    }

    fun parseJSONForData(holder: JSONObject?, data: JSONObject?) {
        holder?.mergeJson(data)
    }
}
