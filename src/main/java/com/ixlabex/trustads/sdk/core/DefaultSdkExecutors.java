/*
 * Supplies the SDK's executors: a main executor tied to the Android main looper, a cached io pool
 * that grows as needed, a two-thread cpu pool, a single-thread report queue and a one-thread
 * scheduler. shutdown stops the four pools with shutdownNow, which also interrupts running tasks.
 * The main executor holds no threads of its own, so there is nothing of it to stop.
 */
package com.ixlabex.trustads.sdk.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class DefaultSdkExecutors implements SdkExecutors {
    private final Executor main;
    private final ExecutorService io;
    private final ExecutorService cpu;
    private final ExecutorService report;
    private final ScheduledExecutorService scheduler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DefaultSdkExecutors() {
        // Runs the task inline when already on the main thread and otherwise posts it. If the post
        // is refused, as when the main looper is quitting, the task runs on the calling thread
        // instead.
        this.main = runnable -> {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run();
                return;
            }
            if (!mainHandler.post(runnable)) {
                runnable.run();
            }
        };
        this.io = Executors.newCachedThreadPool(runnable -> new Thread(runnable, "adsdk-io"));
        this.cpu = Executors.newFixedThreadPool(2, runnable -> new Thread(runnable, "adsdk-cpu"));
        // A single thread keeps report tasks in submission order.
        this.report = Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, "adsdk-report"));
        this.scheduler = Executors.newScheduledThreadPool(1, runnable -> new Thread(runnable, "adsdk-scheduler"));
    }

    @Override
    public Executor cpu() {
        return this.cpu;
    }

    @Override
    public Executor io() {
        return this.io;
    }

    @Override
    public Executor main() {
        return this.main;
    }

    @Override
    public Executor report() {
        return this.report;
    }

    @Override
    public ScheduledExecutorService scheduler() {
        return this.scheduler;
    }

    @Override
    public void shutdown() {
        this.io.shutdownNow();
        this.cpu.shutdownNow();
        this.report.shutdownNow();
        this.scheduler.shutdownNow();
    }
}
