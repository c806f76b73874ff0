/*
 * AnrMonitor whose start and stop do nothing, so ANR detection stays disabled.
 */
package com.ixlabex.trustads.sdk.diagnostics;

public final class NoOpAnrMonitor implements AnrMonitor {
    @Override
    public void start() {
        // No-op.
    }

    @Override
    public void stop() {
        // No-op.
    }
}
