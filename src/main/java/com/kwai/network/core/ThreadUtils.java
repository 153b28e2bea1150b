package com.kwai.network.core;

import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's shared background executor; its threads are daemons so they never keep the host alive.
 */
public final class ThreadUtils {
    /**
     * A cached pool makes threads on demand without a bound and ends idle ones after sixty
     * seconds.
     */
    public static final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "kwai-sdk");
        thread.setDaemon(true);
        return thread;
    });

    private ThreadUtils() {
    }

    public static ExecutorService getExecutor() {
        return executor;
    }

    public static boolean isMainThread() {
        // myLooper is null on a thread without a looper, which gives false.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
