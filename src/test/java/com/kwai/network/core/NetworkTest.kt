/*
 * Tests the HTTP layer: request signing, envelope parsing, failure routing, host failover,
 * white-list hosts, error-report caps and network initialisation. Requests go through the
 * HttpService from ServiceManager. call() waits until onSuccess or onFailure fills a Res with the
 * outcome, the parsed value or error message, and the HTTP code. setUp waits for NetIdcManager to
 * be ready and the executor to go idle, so work from init does not leak into assertions. Tests
 * that change config or host lists run inside withConfig, which restores the config and points
 * both host types back at the test server.
 */
package com.kwai.network.core

import com.kuaishou.commercial.utility.ioc.ServiceManager
import com.kwai.network.core.HttpService.HttpRequest
import com.kwai.network.core.HttpService.Response.HttpResponse
import com.kwai.network.core.TestEnv.idleUntil
import com.kwai.network.core.TestEnv.received
import com.kwai.network.core.TestEnv.server
import com.kwai.network.sdk.api.SdkConfig
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.ServerSocket
import java.util.concurrent.ThreadPoolExecutor
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    private val host = server.address
    /**
     * Binds an ephemeral port and closes it at once, leaving a loopback address where nothing
     * listens, so connections to it fail.
     */
    private val closed = "127.0.0.1:" + ServerSocket(0).use { it.localPort }
    /**
     * Live map of the host in use per type, read after calls to see where the manager switched.
     */
    private val using = NetIdcManager.getCurrentUsingHostMap()
    /**
     * Success envelope: status 200 with the payload under data, from which Echo reads v.
     */
    private val ok = """{"status":200,"message":"ok","data":{"v":"x"}}"""

    class Echo : IJsonParse {
        var v: String? = null
        /**
         * getString throws when v is absent, and that message is what failuresReachOnFailure
         * expects to see in onFailure.
         */
        override fun parseJson(json: JSONObject) { v = json.getString("v") }
    }

    private data class Res(val ok: Boolean, val value: Any?, val code: Int)

    @Before
    fun setUp() {
        TestEnv.init()
        idleUntil { NetIdcManager.isReady() }
        quiet()
        server.answer("/rest/n/log/report", ok)
        server.answer("/n/ok", ok)
    }

    /**
     * Polls until the executor has no running task, so requests and reports from earlier steps
     * have finished.
     */
    private fun quiet() = idleUntil { (ThreadUtils.executor as ThreadPoolExecutor).activeCount == 0 }

    /**
     * cls picks the delivered value: Echo gets data parsed into an object, while String gets the
     * raw JSON text of data.
     */
    private fun call(path: String, body: String? = null, cls: Class<*> = Echo::class.java): Res {
        var res: Res? = null
        ServiceManager.get(HttpService::class.java).enqueue(HttpRequest(path, body), object : HttpService.HttpCallback(cls) {
            override fun onSuccess(request: HttpRequest, response: Any?, httpResponse: HttpResponse) {
                res = Res(true, response, httpResponse.code)
            }

            override fun onFailure(request: HttpRequest, e: Exception, httpResponse: HttpResponse) {
                res = Res(false, e.message, httpResponse.code)
            }
        })
        idleUntil { res != null }
        return res!!
    }

    private fun withConfig(sdk: SdkConfig, block: () -> Unit) {
        val cfg = ServiceProvider.initConfig!!
        val old = cfg.sdkConfig
        try {
            cfg.sdkConfig = sdk
            block()
        } finally {
            cfg.sdkConfig = old
            // Clears white mode and marks initialisation done, so later tests route to the api
            // hosts again.
            HostManager.whiteModeEnabled = false
            NetIdcManager.isInitialized = true
            for (t in listOf("api", "white")) {
                NetIdcManager.getHostListMap()[t] = listOf(host)
                NetIdcManager.updateUsingHost(t, host)
            }
        }
    }

    private fun setHosts(type: String, vararg hosts: String) {
        NetIdcManager.getHostListMap()[type] = hosts.toList()
        // The first host becomes the one in use; the rest are failover candidates.
        NetIdcManager.updateUsingHost(type, hosts[0])
    }

    @Test
    fun signedRequestParsesEnvelope() {
        val body = """{"q":1}"""
        assertEquals("x", (call("/n/ok", body).value as Echo).v)
        assertEquals(Res(true, """{"v":"x"}""", 200), call("/n/ok", cls = String::class.java))
        // Picks the signed POST by its body, since the String call made a second request without
        // one.
        val got = received("/n/ok").first { it.body == body }
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec("token1".toByteArray(), "HmacSHA256")) }
        // The expected sign is the lowercase hex HMAC-SHA256 of the raw body keyed with token1. It
        // goes in the query after appId.
        val sign = mac.doFinal(body.toByteArray()).joinToString("") { "%02x".format(it) }
        assertEquals("POST" to "appId=app1&sign=$sign", got.method to got.query)
    }

    @Test
    fun failuresReachOnFailure() {
        server.answer("/n/500", """{"status":500,"message":"bad"}""")
        server.answer("/n/empty", "")
        server.answer("/n/notjson", "oops")
        server.answer("/n/nov", """{"status":200,"data":{"w":1}}""")
        // Status 200 but data without v: the parse error from Echo becomes the failure message,
        // with code 200.
        assertEquals(Res(false, "No value for v", 200), call("/n/nov"))
        assertEquals(Res(false, "bad", 500), call("/n/500"))
        // An empty body fails with code 200, and a path the server never answered fails with 404.
        assertEquals(Res(false, "response is null", 200), call("/n/empty"))
        assertEquals(Res(false, "http code 404", 404), call("/n/none"))
        val r = call("/n/notjson")
        assertEquals(false to 200, r.ok to r.code)
        // A non-JSON body also fails, and additionally sends a log report naming the path and
        // parseError.
        idleUntil { received("/rest/n/log/report").any { "notjson" in it.body && "parseError" in it.body } }
    }

    @Test
    fun refusedHostSwitchesToNextAndBackToMain() = withConfig(ServiceProvider.getSDKConfig()) {
        setHosts("api", closed, host)
        val r = call("/n/ok")
        // A refused connection has no HTTP response, so the code is -1.
        assertEquals(false to -1, r.ok to r.code)
        idleUntil { using["api"] == host }
        assertTrue(call("/n/ok").ok)
        // After the retry succeeds on the backup, the using host returns to the first, main host.
        assertEquals(closed, using["api"])
    }

    @Test
    fun whiteListAppUsesWhiteHosts() = withConfig(SdkConfig("APP_ID_PLACEHOLDER", "token1", host)) {
        // The only api host refuses connections, so success means the request went to the white
        // hosts.
        setHosts("api", closed)
        assertTrue(call("/n/ok").ok)
        assertTrue(received("/n/ok").any { it.query!!.startsWith("appId=APP_ID_PLACEHOLDER&") })
        ServiceProvider.initConfig!!.sdkConfig = SdkConfig("app1", "token1", host)
        // Switching the config back to app1 leaves the type at white, which is why withConfig
        // clears whiteModeEnabled.
        assertEquals("white", HostManager.getHostType())
    }

    @Test
    fun errorReportsStopAtCaps() {
        val counts = JsonResponseCallback.errorCount to JsonResponseCallback.totalErrorCount
        // Seeds both error counters and requests an invalid URL that fails with code -1. It waits
        // for the executor to settle so any report goes out before the next step.
        fun fail(url: String, errors: Int, total: Int) {
            quiet()
            JsonResponseCallback.errorCount = errors
            JsonResponseCallback.totalErrorCount = total
            var code = 0
            HttpClientImpl().request(object : HttpClient.HttpRequest {
                override fun url() = url
                override fun headers() = null
                override fun body() = null
            }, object : HttpClient.HttpResult<String> {
                override fun onSuccess(request: HttpClient.HttpRequest?, result: String?, response: HttpClient.HttpResult.HttpResponse) {}
                override fun onFailure(request: HttpClient.HttpRequest?, exception: Exception?, response: HttpClient.HttpResult.HttpResponse) {
                    code = response.code
                }
            })
            idleUntil { code == -1 }
            quiet()
        }
        try {
            fail("capA", 5, 0)
            fail("capB", 0, 50)
            // No report is sent at errorCount 5 or totalErrorCount 50, while at 4 and 49 the
            // report for capC still goes out.
            fail("capC", 4, 49)
            idleUntil { received("/rest/n/log/report").any { "capC" in it.body } }
            assertFalse(received("/rest/n/log/report").any { "capA" in it.body || "capB" in it.body })
        } finally {
            JsonResponseCallback.errorCount = counts.first
            JsonResponseCallback.totalErrorCount = counts.second
        }
    }

    @Test
    fun netInitFillsHostListsOnceAndRegistersTransport() = withConfig(SdkConfig("app1", "token1", "$host, $closed")) {
        val app = RuntimeEnvironment.getApplication()
        // Forces a fresh initialisation from the comma-separated host list in the config.
        NetIdcManager.isInitialized = false
        NetInitTask().run(app)
        idleUntil { NetIdcManager.isInitialized }
        // A second run with a different host list must not replace the lists filled by the first.
        ServiceProvider.initConfig!!.sdkConfig = SdkConfig("app1", "token1", closed)
        NetInitTask().run(app)
        idleUntil { !NetIdcManager.isInitializing }
        // Both types hold the two configured hosts in order, with the first in use.
        for (t in listOf("api", "white")) assertEquals(listOf(host, closed) to host, NetIdcManager.getHostListMap()[t] to using[t])
        assertTrue(NetIdcManager.isReady() && ServiceManager.get(HttpClient::class.java) is NetworkHttpClient)
    }
}
