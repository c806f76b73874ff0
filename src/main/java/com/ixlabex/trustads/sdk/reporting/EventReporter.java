/*
 * Contract shared by the best-effort and queued reporters: report an event, start and flush
 * delivery, stop, and count what is still waiting. NO_OP accepts every call, does nothing and
 * reports zero pending.
 */
package com.ixlabex.trustads.sdk.reporting;

import com.ixlabex.trustads.sdk.api.AdEvent;

public interface EventReporter {
    void report(AdReportContext context, AdEvent event);

    void start();

    void flush();

    void shutdown();

    int pendingCount();

    EventReporter NO_OP = new EventReporter() {
        @Override
        public void report(AdReportContext context, AdEvent event) {
        }

        @Override
        public void start() {
        }

        @Override
        public void flush() {
        }

        @Override
        public void shutdown() {
        }

        @Override
        public int pendingCount() {
            return 0;
        }
    };
}
