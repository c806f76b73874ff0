/*
 * Optional hooks for delivery, drop and retry of queued reports; each defaults to doing nothing,
 * as NONE does.
 */
package com.ixlabex.trustads.sdk.reporting;

public interface ReportObserver {
    default void onDelivered(String eventId) {}
    default void onDropped(String eventId, String reason) {}
    default void onRetry(String eventId, int nextAttempt, long delayMs, Throwable error) {}

    ReportObserver NONE = new ReportObserver() {};
}
