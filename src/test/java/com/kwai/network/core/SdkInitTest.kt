/*
 * Tests SDK start-up: service registration, safe-mode launch counting and event delivery.
 * registered() reads the current instance of each listed service, so lists taken before and after
 * init show which services were replaced. Indexes 9 and 10 are HttpClient and ImageLoadService.
 * withSafeMonitor restores SafeModeManager.safeModeStarted so safe-mode state does not leak
 * between tests.
 */
package com.kwai.network.core

import android.content.Context
import android.os.Looper
import com.kuaishou.commercial.utility.ioc.ServiceManager
import com.kwai.network.core.TestEnv.idleUntil
import com.kwai.network.core.TestEnv.received
import com.kwai.network.sdk.loader.business.interstitial.service.IKwaiInterstitialAdService
import com.kwai.network.sdk.loader.business.reward.service.IKwaiRewardAdService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class SdkInitTest {
    private val app = RuntimeEnvironment.getApplication()
    private val services = listOf(
        TaskScheduler::class.java, HttpService::class.java, ConfigService::class.java,
        IKwaiInterstitialAdService::class.java, IKwaiRewardAdService::class.java, VideoPreloadService::class.java,
        MediaService::class.java, AdReporter::class.java, LogReportService::class.java,
        HttpClient::class.java, ImageLoadService::class.java,
    )

    private fun registered() = services.map { ServiceManager.get(it) }

    private fun <T> withSafeMonitor(block: () -> T): T {
        val started = SafeModeManager.safeModeStarted
        try {
            return block()
        } finally {
            SafeModeManager.safeModeStarted = started
        }
    }

    @Test
    fun initRegistersServicesAndRunsTasksTheModeAdmits() {
        val before = registered()
        TestEnv.init()
        // Every service is present after init and differs from what was registered before.
        registered().forEachIndexed { i, s -> assertNotNull(services[i].name, s); assertNotSame(before[i], s) }
        // EventReporter records through the registered LogReportService.
        assertSame(EventReporter.state.recorder, ServiceManager.get(LogReportService::class.java))

        // Two earlier launches ended early: this one is SAFE, so NetInitTask runs and ImageLoaderInitTask does not.
        app.getSharedPreferences("safe_mode_sp", Context.MODE_PRIVATE).edit().putInt("safe_mode_crash_count", 2).commit()
        val safeBefore = registered()
        withSafeMonitor {
            SafeModeManager.safeModeStarted = false
            TestEnv.init()
        }
        // Index 9 is HttpClient and index 10 is ImageLoadService.
        assertNotSame(safeBefore[9], ServiceManager.get(HttpClient::class.java))
        assertSame(safeBefore[10], ServiceManager.get(ImageLoadService::class.java))
    }

    @Test
    fun twoShortLaunchesEnterSafeModeUntilRecovered() = withSafeMonitor {
        var entered = 0
        // Each launch clears the started flag so startMonitor treats it as new; entered counts how
        // often safe mode is entered.
        val launch = {
            SafeModeManager.safeModeStarted = false
            SafeModeManager.startMonitor(app) { entered++ }
        }
        launch(); launch()
        assertEquals(0, entered)
        // The third launch follows two unfinished ones and enters safe mode once.
        launch()
        assertEquals(1, entered)

        // After recovery, the next launch does not enter safe mode.
        SafeModeManager.recoverNormalMode(app)
        launch()
        assertEquals(1, entered)
        // This launch outlives the 10 s, so its flag is cleared and the next launch adds no crash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        launch()
        assertEquals(1, entered)
        // The stored crash count ends at 1.
        assertEquals(1, app.getSharedPreferences("safe_mode_sp", Context.MODE_PRIVATE).getInt("safe_mode_crash_count", -1))
    }

    @Test
    fun eventQueueDrainsToLogReportService() {
        TestEnv.init()
        val state = EventReporter.state
        val recorder = state.recorder
        val real = ServiceManager.get(LogReportService::class.java)
        try {
            // With no recorder, events are held in the queue, and draining cannot deliver them.
            state.recorder = null
            EventReporter.reportEvent("sdk_test_queued", null)
            QueueDrainTask(state).run()
            assertTrue(state.queue.any { it.eventId == "sdk_test_queued" })

            state.recorder = recorder
            // Once the recorder is back, a new report goes out and the queued event follows it.
            Loggers.reporter.report("sdk_test_reported", JSONObject().put("k", 1))
            idleUntil { received("/rest/n/log/report").any { "sdk_test_reported" in it.body } }
            idleUntil { received("/rest/n/log/report").any { "sdk_test_queued" in it.body } }

            val got = CopyOnWriteArrayList<String>()
            // Swaps in a capturing service to see which event ids get delivered.
            ServiceManager.register(LogReportService::class.java, object : LogReportService {
                override fun report(eventId: String, content: String) { got += eventId }
            })
            state.queue.add(DrainEvent(0f, "sdk_test_held", "{}"))
            EventReporter.reportEvent("sdk_test_sampled", null)
            idleUntil { "sdk_test_sampled" in got }
            // The event queued with 0f as its first value is not delivered, while the later
            // reported event is.
            assertFalse("sdk_test_held" in got)
        } finally {
            // Restores the recorder and the real service even if an assertion fails.
            state.recorder = recorder
            ServiceManager.register(LogReportService::class.java, real)
        }
    }
}
