package com.kwai.network.core

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Runs tasks on the main thread.
 */
class TaskScheduler {
    private val handler = Handler(Looper.getMainLooper())

    fun execute(r: Runnable) {
        // Always posted, even from the main thread, so r runs after the current message, never
        // inline.
        handler.post(r)
    }

    fun postDelayed(r: Runnable, delayMs: Long) {
        handler.postDelayed(r, delayMs)
    }
}

class TaskRunnable(val function: () -> Unit) : Runnable {
    override fun run() = function()
}

object ExecutorHelper {
    val sharedPool: ExecutorService = ThreadUtils.executor

    /**
     * Each call builds a new three-thread pool; calls do not share threads.
     */
    fun taskExecutor(): ExecutorService = createExecutor("imageLoaderTask", PoolConfig())

    fun cachedImageExecutor(): ExecutorService = createExecutor("imageLoaderCached", PoolConfig())

    fun createExecutor(name: String, cfg: PoolConfig): ExecutorService =
        Executors.newFixedThreadPool(cfg.threads) { Thread(it, name).apply { isDaemon = true } }

    class PoolConfig(val threads: Int = 3)
}
