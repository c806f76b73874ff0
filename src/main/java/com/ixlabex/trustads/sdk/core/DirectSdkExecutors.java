/*
 * Runs every cpu, io, main and report task synchronously on the calling thread, so work given to
 * these executors finishes before execute returns. Only scheduled work runs on a separate thread,
 * a single daemon scheduler.
 */
package com.ixlabex.trustads.sdk.core;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class DirectSdkExecutors implements SdkExecutors {
    private final Executor direct = Runnable::run;
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(
            runnable -> {
                Thread thread = new Thread(runnable, "adsdk-test-scheduler");
                // Daemon, so a lingering scheduler thread does not keep the JVM from exiting.
                thread.setDaemon(true);
                return thread;
            }
    );

    @Override
    public Executor cpu() {
        return this.direct;
    }

    @Override
    public Executor io() {
        return this.direct;
    }

    @Override
    public Executor main() {
        return this.direct;
    }

    @Override
    public Executor report() {
        return this.direct;
    }

    @Override
    public ScheduledExecutorService scheduler() {
        return this.scheduler;
    }
}
