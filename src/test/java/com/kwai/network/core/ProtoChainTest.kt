/*
 * Covers message decoding, the ad processing chain, bridge handler dispatch, span click forwarding
 * and version comparison. Decoding tests build wire bytes with TestEnv.field and stringMap, join
 * them and merge them into a message in one pass. Chain, bridge and span tests all append to the
 * shared log and then compare it with the expected sequence. The log is a CopyOnWriteArrayList
 * because chain steps may run off the main thread.
 */
package com.kwai.network.core

import android.view.View
import com.kwai.network.core.TestEnv.field
import com.kwai.network.core.TestEnv.stringMap
import com.kwai.network.sdk.api.SdkConfig
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class ProtoChainTest {
    private val log = CopyOnWriteArrayList<String>()

    private fun <M : ProtoMessage> M.read(vararg b: ByteArray) =
        apply { mergeFrom(CodedInputStream(b.fold(ByteArray(0)) { a, x -> a + x })) }

    /**
     * Takes ints so values above 127 such as 0xAC can be written; toByte keeps the low eight bits.
     */
    private fun bytes(vararg b: Int) = ByteArray(b.size) { b[it].toByte() }

    private inner class Step(val name: String) : BaseAdProcessor<AdData, Any, String>() {
        override fun doProcess(context: AdContext<AdData>, callback: ResultCallbackWrapper<AdData, ProcessResult<String>>) {
            // A step named bad throws IllegalStateException with its name as the message, which
            // onError then logs.
            check(name != "bad") { name }
            // Logs whether the step ran on the main thread, telling synchronous runs from
            // scheduled ones.
            log += "$name ${ThreadUtils.isMainThread()}"
            callback.onComplete(context.getAdData(), ProcessResult(name))
        }

        override fun onError(e: Throwable) {
            log += "error ${e.message}"
        }
    }

    private fun chain(scheduler: Scheduler?, vararg names: String) = AdData().also { ad ->
        ad.context = getApplication()
        ad.sdkConfig = SdkConfig("a", "t", "h")
        // Steps run in the order added. The callback logs whether it got the same AdData instance
        // and whether its context was still set at that moment.
        AdProcessChain<AdData, String>(scheduler).apply { names.forEach { addHandler(Step(it)) } }
            .process(AdContext(ad), object : ResultCallback<AdData, ProcessResult<String?>> {
                override fun onComplete(data: AdData?, result: ProcessResult<String?>?) {
                    log += "done ${data === ad} ${data?.context != null}"
                }

                override fun onFailed() {
                    log += "failed"
                }
            })
    }

    private fun <T> wrap(c: Class<T>, ok: Boolean) = BridgeHandlerWrap(c, object : BridgeHandlerWrap.Handler<T> {
        override fun prepare(bridge: T) { log += "prepare $bridge" }
        // Returns ok after logging, so the registry sees each handler's verdict.
        override fun handle(bridge: T) = ok.also { log += "handle $bridge" }
    })

    private fun span(action: Any?, bridge: BridgeInfo) = SpanClickHandler(ClickContext(), SpanInfo(SpanActionInfo(action)),
        bridge, HandlerInfo()) { t, b, a -> log += "$t ${b === bridge} $a" }

    @Test
    fun decodesMessages() {
        // Fields 2 and 7 carry string maps, and field 9 carries a nested message with url in field
        // 1 and deeplink in field 2.
        val m = ExtensionMessage().read(field(2, stringMap(1, mapOf("a" to "1"))), field(7, stringMap(1, mapOf("p" to "2"))),
            field(9, field(1, "u".toByteArray()) + field(2, "d".toByteArray())), field(1, bytes(8, 1)))
        assertEquals(mapOf("a" to "1"), m.actionEvent.params)
        assertEquals(mapOf("p" to "2"), m.actionParams.parameters)
        assertEquals("u d", "${m.conversionAction.url} ${m.conversionAction.deeplink}")
        assertNotNull(m.field1)
        assertTrue(BoolMessage().read(bytes(8, 1)).enabled)
        assertEquals(5, IntMessage().read(bytes(8, 9, 16, 5)).value)
    }

    @Test
    fun decodeEdgeCases() {
        // A two-byte varint in field 2 must give 300, and the ten-byte one below must give -2.
        assertEquals(300, IntMessage().read(bytes(16, 0xAC, 2)).value)
        assertEquals(-2, IntMessage().read(bytes(16, 0xFE, 255, 255, 255, 255, 255, 255, 255, 255, 1)).value)
        // Bytes ahead of the known fields that the message does not keep; the assertion below
        // shows they leave params intact.
        val unknown = bytes(0xA0, 1, 0x81, 1, 0xA9, 1, 1, 2, 3, 4, 5, 6, 7, 8, 0xB5, 1, 1, 2, 3, 4, 0xBA, 1, 1, 9, 0xAB, 1, 8, 5, 0xAC, 1)
        val m = ExtensionMessage().read(unknown, field(2, stringMap(1, mapOf("a" to "1")) + bytes(16, 1)),
            field(2, field(1, field(3, bytes(1)) + field(1, "b".toByteArray()) + field(2, "2".toByteArray()))))
        assertEquals(mapOf("a" to "1", "b" to "2"), m.actionEvent.params)
        // Field 3 appears twice around the top-level value, yet value stays 7 and nested is
        // filled.
        val n = IntMessage().read(field(3, bytes(8, 1)), bytes(16, 7), field(3, bytes(16, 2)))
        assertEquals(7, n.value)
        assertNotNull(n.nested)
        // Both malformed inputs must fail with IllegalStateException instead of returning a partly
        // filled message.
        assertThrows(IllegalStateException::class.java) { IntMessage().read(bytes(16, 0x80)) }
        assertThrows(IllegalStateException::class.java) { ExtensionMessage().read(field(2, bytes(10, 5, 1))) }
    }

    @Test
    fun runsProcessChain() {
        val data = chain(null, "a", "b")
        // With no scheduler, the steps and the callback run on the calling main thread before
        // chain returns.
        assertEquals(listOf("a true", "b true", "done true true"), log)
        // After completion the chain has cleared context and sdkConfig, although the callback
        // still saw the context.
        assertNull(data.context)
        assertNull(data.sdkConfig)
        log.clear()
        // A Scheduler with only its defaults moves steps off the main thread, so the test waits
        // for three log entries.
        chain(object : Scheduler {}, "a", "b")
        TestEnv.idleUntil { log.size == 3 }
        assertEquals(listOf("a false", "b false", "done true true"), log)
    }

    @Test
    fun dispatchesToBridgeHandlers() {
        val reg = BridgeHandlerRegistry()
        val s = wrap(String::class.java, true)
        reg.handlers += listOf(s, wrap(CharSequence::class.java, false))
        // Only the String handler logs; the CharSequence handler is not called for a String
        // dispatch.
        assertTrue(reg.dispatch(String::class.java, "x"))
        reg.removeHandler(s)
        // After removal no handler runs for String, so the log stays at two lines.
        reg.dispatch(String::class.java, "y")
        assertEquals(listOf("prepare x", "handle x"), log)
    }

    @Test
    fun forwardsSpanClick() {
        span("act", BridgeInfo("span1")).onClick(View(getApplication()))
        assertEquals(listOf("0 true act"), log)
    }

    @Test
    fun failurePaths() {
        chain(null, "a", "bad", "c")
        // The failing step goes to onError, the chain reports failed, and step c never runs.
        assertEquals(listOf("a true", "error bad", "failed"), log)
        log.clear()
        val reg = BridgeHandlerRegistry()
        reg.handlers += listOf(wrap(String::class.java, false), wrap(String::class.java, true))
        assertFalse(reg.dispatch(String::class.java, "x"))
        // Both String handlers run, giving four log lines, yet dispatch returns false.
        assertEquals(4, log.size)
        log.clear()
        TestEnv.init()
        span(null, BridgeInfo("k")).onClick(View(getApplication()))
        // With a null action the click callback is skipped, and an alliance_bridge_action report
        // carrying the bridge key is sent instead.
        assertEquals(emptyList<String>(), log)
        TestEnv.idleUntil { TestEnv.received("/rest/n/log/report").any { "alliance_bridge_action" in it.body && "key =  k " in it.body } }
    }

    @Test
    fun comparesVersions() {
        // Segments compare as numbers, so 10 beats 9.
        assertEquals(1, VersionComparator.compareVersion("1.10", "1.9"))
        // A trailing dot adds no segment.
        assertEquals(0, VersionComparator.compareVersion("1.2.", "1.2"))
        assertEquals(-1, VersionComparator.compareVersion("1.2", "1.2.1"))
        // Non-numeric segments still order, with a before b.
        assertTrue(VersionComparator.compareVersion("1.a", "1.b") < 0)
        assertFalse(VersionGate.isValid)
    }
}
