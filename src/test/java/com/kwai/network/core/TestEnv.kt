package com.kwai.network.core

import android.os.Looper
import android.util.Base64
import com.kwai.network.sdk.api.KwaiAdLoaderManager
import com.kwai.network.sdk.api.KwaiAdSDK
import com.kwai.network.sdk.api.SdkConfig
import com.kwai.network.server.AdServerStandIn
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream

/** One ad-server stand-in for the whole test run: the SDK's singletons keep the first host they were given. */
object TestEnv {
    val server: AdServerStandIn by lazy { AdServerStandIn().start() }

    fun init(): KwaiAdLoaderManager =
        KwaiAdSDK.init(RuntimeEnvironment.getApplication(), SdkConfig("app1", "token1", server.address))

    /** Runs the paused main looper until [done] holds, while background threads work. */
    fun idleUntil(timeoutMs: Long = 8000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Background work may post to the paused main looper, so it is run every round before
            // checking.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            // The short sleep lets background threads progress; the timeout is measured in
            // wall-clock time.
            Thread.sleep(20)
        }
    }

    fun received(path: String) = server.received.filter { it.path == path }

    /** Proto bytes of a length-delimited field. */
    fun field(number: Int, bytes: ByteArray): ByteArray = ByteArrayOutputStream().apply {
        // Key byte: field number shifted left by 3, with wire type 2 (length-delimited); field 2
        // gives 0x12. Only numbers 1 to 15 fit this one byte.
        write(number shl 3 or 2)
        var n = bytes.size
        // Length as a varint, 7 bits per byte, low bits first, high bit set while more follow: 300
        // gives 0xAC 0x02.
        while (n >= 0x80) { write(n and 0x7f or 0x80); n = n ushr 7 }
        write(n)
        write(bytes)
    }.toByteArray()

    /**
     * Each entry becomes one repeated field holding the key as field 1 and the value as field 2;
     * an empty map gives no bytes.
     */
    fun stringMap(number: Int, map: Map<String, String>) = map.entries.fold(ByteArray(0)) { acc, e ->
        acc + field(number, field(1, e.key.toByteArray()) + field(2, e.value.toByteArray()))
    }

    /** A base64 ad model: an ActionEvent (field 2), ActionParams (field 7) and a ConversionAction (field 9). */
    fun model(event: Map<String, String>? = null, params: Map<String, String>? = null, landingUrl: String? = null): String {
        var bytes = ByteArray(0)
        // A null part is left out, while an empty map still writes its field with length 0.
        event?.let { bytes += field(2, stringMap(1, it)) }
        params?.let { bytes += field(7, stringMap(1, it)) }
        landingUrl?.let { bytes += field(9, field(1, it.toByteArray())) }
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    /** An ad answer with one ad whose track URLs point at the stand-in. */
    fun adAnswer(riaid: String, trackTypes: List<Int> = listOf(23, 1301, 1302), videoPath: String = "/video.mp4") =
        """{"status":200,"message":"ok","data":{"adInfoList":[{"creativeId":"123","price":"1.5","sourceId":"s1",
           "knPackInfo":{"riaidBase64Str":"$riaid","videoInfo":{"cdn":{"url":"http://${server.address}$videoPath"}}},
           "adTrackInfo":[${trackTypes.joinToString { """{"actionType":$it,"adTrackUrl":[{"url":"http://${server.address}/t$it"}]}""" }}]}]}}"""
}
