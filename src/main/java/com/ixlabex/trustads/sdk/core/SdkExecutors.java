/*
 * Supplies the SDK's executors for main, IO, CPU, reporting and scheduled work; shutdown does
 * nothing unless an implementation overrides it.
 */
package com.ixlabex.trustads.sdk.core;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

public interface SdkExecutors {
    Executor main();

    Executor io();

    Executor cpu();

    Executor report();

    ScheduledExecutorService scheduler();

    default void shutdown() {
    }
}
