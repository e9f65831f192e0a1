/*
 * Shared executors: DEFAULT is built once and getDefault hands out that one instance, so every
 * caller shares the same main-thread poster and disk thread.
 */
package com.yy.mobile.framework.revenuesdk.baseapi.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The main thread, and one background thread for disk work.
 */
public class ThreadPool {
    private static final ThreadPool DEFAULT = new ThreadPool();

    private final MainThreadExecutor mainThreadIO = new MainThreadExecutor();
    /**
     * One thread, so disk tasks run one at a time in the order they were submitted; it is a
     * daemon, so it does not keep the process alive.
     */
    private final Executor diskIO = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "revenue-disk-io");
        thread.setDaemon(true);
        return thread;
    });

    public static ThreadPool getDefault() {
        return DEFAULT;
    }

    public MainThreadExecutor mainThreadIO() {
        return mainThreadIO;
    }

    public Executor diskIO() {
        return diskIO;
    }

    public static class MainThreadExecutor implements Executor {
        @Override
        public void execute(Runnable command) {
            // Always posts, even when called from the main thread, so the command runs on a later
            // looper turn and never inline.
            new Handler(Looper.getMainLooper()).post(command);
        }

        /**
         * delayMs is in milliseconds, as Handler.postDelayed takes it.
         */
        public void postDelay(Runnable command, long delayMs) {
            new Handler(Looper.getMainLooper()).postDelayed(command, delayMs);
        }
    }
}
