package com.ixlabex.trustads.sdk.diagnostics;

/**
 * Optional ANR detection hook.
 */
public interface AnrMonitor {
    /**
     * Starts ANR monitoring.
     */
    void start();

    /**
     * Stops ANR monitoring.
     */
    void stop();
}
