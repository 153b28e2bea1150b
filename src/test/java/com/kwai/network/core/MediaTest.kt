/*
 * Exercises media preloading, playback and image loading against the shared test server and
 * Robolectric shadows. Each test calls TestEnv.init first. It then drives a service and polls with
 * idleUntil until the asynchronous result shows up, and finally checks what the server received.
 * MediaPreloadCache both starts downloads and reports on the cache, and the player test relies on
 * ShadowMediaPlayer media info being registered for the URL before prepareAsync.
 */
package com.kwai.network.core

import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import com.kuaishou.commercial.utility.ioc.ServiceManager
import com.kwai.network.core.TestEnv.idleUntil
import com.kwai.network.core.TestEnv.received
import com.kwai.network.core.TestEnv.server
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.util.DataSource.toDataSource
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class MediaTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * server.address already carries host and port, so path must start with a slash.
     */
    private fun url(path: String) = "http://${server.address}$path"

    @Test
    fun preloadServiceCachesWholeVideo() {
        TestEnv.init()
        // A 500-byte body, ten digits repeated 50 times, so a cached result means the whole file
        // and not just a start.
        server.answer("/mt/v.mp4", "0123456789".repeat(50))
        val url = url("/mt/v.mp4")
        assertFalse(MediaPreloadCache.isCached(app, url))
        ServiceManager.get(VideoPreloadService::class.java).preload(null, url, 0)
        idleUntil { MediaPreloadCache.isCached(app, url) }
        // A single request shows the preload fetched the file only once.
        assertEquals(1, received("/mt/v.mp4").size)
    }

    @Test
    fun offlineOrPartialPreloadIsNotCached() {
        TestEnv.init()
        server.answer("/mt/off.mp4", "x")
        val manager = app.getSystemService(ConnectivityManager::class.java)!!
        val cm = shadowOf(manager)
        // Saved so the finally block can restore the network; otherwise the later preload in this
        // test would also see it as offline.
        val online = manager.activeNetworkInfo
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        try {
            MediaPreloadCache.preload(app, url("/mt/off.mp4"))
        } finally {
            cm.setActiveNetworkInfo(online)
        }

        ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { ss ->
            thread { ss.accept().use { s ->
                val r = s.getInputStream().bufferedReader()
                while (r.readLine().isNotEmpty()) {}
                // Declares 100 bytes but sends 10 and then closes, so the download ends early and
                // leaves a partial entry.
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n0123456789".toByteArray())
            } }
            val url = "http://127.0.0.1:${ss.localPort}/part.mp4"
            MediaPreloadCache.preload(app, url)
            // Waits until the 10 bytes are stored for this key, counted from position 0 with no
            // length limit. A partial entry must still not count as cached.
            idleUntil { MediaPreloadCache.getSimpleCache(app)!!.getCachedBytes(url, 0, -1) == 10L }
            assertFalse(MediaPreloadCache.isCached(app, url))
        }
        // The offline preload made no request at all.
        assertTrue(received("/mt/off.mp4").isEmpty())
    }

    @Test
    fun playerCountsCompletionAndLoops() {
        TestEnv.init()
        val url = url("/mt/p.mp4")
        // A 1000 ms duration with no preparation delay lets prepareAsync and playback finish on
        // the simulated clock.
        ShadowMediaPlayer.addMediaInfo(toDataSource(url), ShadowMediaPlayer.MediaInfo(1000, 0))
        val looper = shadowOf(Looper.getMainLooper())
        for (looping in listOf(false, true)) {
            val states = mutableListOf<Int>()
            val done = LoopingCompletionListener(looping) { states += it }
            val player = MediaPlayerServiceImpl(app).apply {
                setDataSource(url, null)
                setOnPreparedListener { it.start() }
                setOnCompletionListener(done)
                prepareAsync()
            }
            // 1500 ms covers preparation, start and one full 1000 ms play-through.
            looper.idleFor(Duration.ofMillis(1500))
            assertEquals(1000L, player.getDuration())
            assertEquals(listOf(4), states)
            assertEquals(looping, player.isPlaying())
            // The clock reaches 2500 ms. A looping player restarted at 1000 and completes again at
            // 2000, giving 2, while a non-looping one stays at 1.
            looper.idleFor(Duration.ofMillis(1000))
            assertEquals(if (looping) 2 else 1, done.completionCount)
            player.release()
        }
        var completed: MediaPlayerService? = null
        val player = MediaPlayerServiceImpl(app).apply {
            setDataSource(url, null)
            setOnPreparedListener { it.start() }
            setOnCompletionListener(object : MediaPlayerService.OnCompletionListener {
                override fun onCompletion(mp: MediaPlayerService) { completed = mp }
            })
            prepareAsync()
        }
        looper.idleFor(Duration.ofMillis(1500))
        // A plain completion listener receives the very player object it was set on.
        assertEquals(player, completed)
    }

    @Test
    fun imageLoaderInitTaskInitsLoader() {
        TestEnv.init()
        assertNotNull(ServiceManager.get(ImageLoadService::class.java))
        server.answer("/mt/i.png", "img")
        var loaded: Bitmap? = null
        KsImageLoader.getInstance().loadImage(url("/mt/i.png"), object : SimpleImageLoadingListener() {
            override fun onLoadingComplete(uri: String?, v: View?, b: Bitmap?) { loaded = b }
        })
        idleUntil { loaded != null }
        assertTrue(received("/mt/i.png").isNotEmpty())
    }
}
