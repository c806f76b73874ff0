/*
 * Immutable snapshot of one queued report: the record, when it was first enqueued, its
 * failed-attempt count and when it may next be sent. The queue changes an entry by replacing it
 * with a new instance.
 */
package com.ixlabex.trustads.sdk.reporting;

public final class QueuedReport {
    private final AdReportRecord record;
    private final long createdAtMs;
    private final int attempts;
    private final long nextAttemptAtMs;

    public QueuedReport(AdReportRecord record, long createdAtMs, int attempts, long nextAttemptAtMs) {
        this.record = record;
        this.createdAtMs = createdAtMs;
        this.attempts = attempts;
        this.nextAttemptAtMs = nextAttemptAtMs;
    }

    public int getAttempts() {
        return attempts;
    }

    public long getCreatedAtMs() {
        return createdAtMs;
    }

    public long getNextAttemptAtMs() {
        return nextAttemptAtMs;
    }

    public AdReportRecord getRecord() {
        return record;
    }
}
