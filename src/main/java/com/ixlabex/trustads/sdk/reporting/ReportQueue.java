package com.ixlabex.trustads.sdk.reporting;

public interface ReportQueue {
    void enqueue(AdReportRecord record, long nowMs);

    void markFailure(String eventId, int attempts, long nextAttemptAtMs);

    /**
     * The reporter treats null or Long.MAX_VALUE as nothing to schedule.
     */
    Long nextAttemptAt();

    /**
     * Returns a report whose due time has passed, or null. The reporter sends at most one at a
     * time.
     */
    QueuedReport nextReady(long nowMs);

    void remove(String eventId);

    /** Moves records held after automatic retries were exhausted back into the ready lane. */
    void resetExhausted(long nowMs);

    int size();
}
