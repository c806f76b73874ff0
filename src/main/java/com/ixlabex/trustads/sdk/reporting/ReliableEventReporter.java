/*
 * Delivers queued reports one at a time with retry and backoff. report enqueues and calls flush;
 * flush, under the lock, sends the first due entry or arms a timer for the earliest due time, and
 * the sending flag keeps a second send from starting. Each response is classed as success, retry
 * or drop; success and drop remove the entry, retry reschedules it, and every outcome ends in
 * finishAndContinue, which clears the flag and queues another flush so the queue drains. start
 * revives parked entries.
 */
package com.ixlabex.trustads.sdk.reporting;

import com.ixlabex.trustads.sdk.api.AdEvent;
import com.ixlabex.trustads.sdk.network.NetworkCallback;
import com.ixlabex.trustads.sdk.network.NetworkClient;
import com.ixlabex.trustads.sdk.network.NetworkResponse;

import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class ReliableEventReporter implements EventReporter {
    /**
     * Time source for enqueue, due-time and delay calculations; the constructor falls back to the
     * system clock when null.
     */
    public interface Clock {
        long nowMs();
    }

    /**
     * The delay after failure n is element n-1: 1 s, then 3 s, then 5 s; a fourth failure parks
     * the report, so each record gets at most four sends before the next start.
     */
    private static final long[] RETRY_DELAYS_MS = {1_000L, 3_000L, 5_000L};

    public static final class Result {
        private final boolean success;
        private final boolean retryable;
        private final String reason;
        private final Throwable error;

        private Result(boolean success, boolean retryable, String reason, Throwable error) {
            this.success = success;
            this.retryable = retryable;
            this.reason = reason;
            this.error = error;
        }

        private static Result success() {
            return new Result(true, false, "", null);
        }

        private static Result retry(String reason, Throwable error) {
            return new Result(false, true, reason, error);
        }

        private static Result drop(String reason) {
            return new Result(false, false, reason, null);
        }
    }

    private final Object lock = new Object();
    private final String endpointUrl;
    private final NetworkClient networkClient;
    private final ReportQueue queue;
    private final ScheduledExecutorService scheduler;
    private final Clock clock;
    private final ReportObserver observer;
    /**
     * scheduled, sending and shutdown are guarded by lock; scheduled holds the single pending
     * timed flush, if any.
     */
    private ScheduledFuture<?> scheduled;
    private boolean sending;
    private boolean shutdown;

    public ReliableEventReporter(String endpointUrl, NetworkClient networkClient, ReportQueue queue) {
        this(endpointUrl, networkClient, queue, Executors.newSingleThreadScheduledExecutor(runnable -> new Thread(runnable, "adsdk-report")), System::currentTimeMillis, ReportObserver.NONE);
    }

    public ReliableEventReporter(
            String endpointUrl,
            NetworkClient networkClient,
            ReportQueue queue,
            ScheduledExecutorService scheduler,
            Clock clock,
            ReportObserver observer) {
        if (endpointUrl == null || endpointUrl.trim().isEmpty()) {
            throw new IllegalArgumentException("endpointUrl is required");
        }
        if (networkClient == null || queue == null) {
            throw new IllegalArgumentException("networkClient and queue are required");
        }
        if (scheduler == null) throw new IllegalArgumentException("scheduler is required");
        this.endpointUrl = endpointUrl;
        this.networkClient = networkClient;
        this.queue = queue;
        this.scheduler = scheduler;
        this.clock = clock == null ? System::currentTimeMillis : clock;
        this.observer = observer == null ? ReportObserver.NONE : observer;
    }

    @Override
    public void report(AdReportContext context, AdEvent event) {
        // The record is persisted before any send; after shutdown it is still enqueued but flush
        // returns at once, so it stays queued.
        AdReportRecord record = AdReportRecord.create(context, event);
        queue.enqueue(record, clock.nowMs());
        flush();
    }

    @Override
    public void start() {
        // Parked entries become due now, so reports that exhausted their retries earlier are tried
        // again.
        queue.resetExhausted(clock.nowMs());
        flush();
    }

    @Override
    public void flush() {
        synchronized (lock) {
            // While a send is in flight this returns; that send's completion calls flush again via
            // finishAndContinue. Any armed timer is then cancelled without interrupting a running
            // flush, so at most one timed flush is pending.
            if (shutdown || sending) return;
            cancelScheduledLocked();
            QueuedReport queued = queue.nextReady(clock.nowMs());
            if (queued == null) {
                scheduleNextLocked();
                return;
            }
            sending = true;
            // send runs with the lock held; a client that answers synchronously re-enters the lock
            // on the same thread, which Java monitors allow.
            send(queued);
        }
    }

    @Override
    public int pendingCount() {
        return queue.size();
    }

    @Override
    public void shutdown() {
        synchronized (lock) {
            shutdown = true;
            cancelScheduledLocked();
        }
        // Outside the lock; waiting flushes are discarded, and later execute or schedule calls are
        // rejected and caught.
        scheduler.shutdownNow();
    }

    private void cancelScheduledLocked() {
        if (scheduled != null) scheduled.cancel(false);
        scheduled = null;
    }

    private void scheduleNextLocked() {
        Long nextAt = queue.nextAttemptAt();
        // Nothing is armed when the queue is empty or every entry is parked; parked entries wait
        // for start.
        if (nextAt == null || nextAt == Long.MAX_VALUE || shutdown) return;
        // At least 1 ms: due at now+3000 gives 3000, a due time already passed gives 1.
        long delay = Math.max(1, nextAt - clock.nowMs());
        try {
            scheduled = scheduler.schedule(this::flush, delay, TimeUnit.MILLISECONDS);
        } catch (Throwable ignored) {
            scheduled = null;
        }
    }

    private void finishAndContinue() {
        synchronized (lock) {
            sending = false;
        }
        try {
            // The next flush runs on the scheduler thread instead of inside the network callback,
            // so the stack does not grow with each report sent.
            scheduler.execute(this::flush);
        } catch (Throwable ignored) {
        }
    }

    private void send(QueuedReport queued) {
        final AtomicBoolean done = new AtomicBoolean();
        NetworkCallback callback = new NetworkCallback() {
            @Override
            public void onSuccess(NetworkResponse response) {
                // done lets only the first callback act, so a client that answers twice, or the
                // catch below after a late throw, cannot remove or retry the entry twice.
                if (!done.compareAndSet(false, true)) return;
                Result result = classify(response);
                if (result.success) {
                    queue.remove(queued.getRecord().getEventId());
                    notifyDelivered(queued.getRecord().getEventId());
                    finishAndContinue();
                } else if (result.retryable) {
                    retry(queued, result.error);
                } else {
                    queue.remove(queued.getRecord().getEventId());
                    notifyDropped(queued.getRecord().getEventId(), result.reason);
                    finishAndContinue();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (done.compareAndSet(false, true)) retry(queued, error);
            }
        };
        try {
            networkClient.postJson(endpointUrl, Collections.emptyMap(), queued.getRecord().toJson(), 3_000L, callback);
        } catch (Throwable error) {
            // A synchronous transport error is handled like a failed request.
            callback.onFailure(error);
        }
    }

    private Result classify(NetworkResponse response) {
        if (response == null) return Result.retry("empty response", null);
        int code = response.getCode();
        // Request timeout, rate limiting and server errors are retried; any other response that
        // isSuccessful rejects, such as 404, is dropped.
        if (code == 408 || code == 429 || code >= 500) return Result.retry("http " + code, null);
        if (!response.isSuccessful()) return Result.drop("http " + code);
        try {
            // A successful HTTP response must carry a JSON body with an integer code: 0 means
            // delivered, 10004 and 99999 are retried, and any other code or an unparseable body
            // drops the report.
            JSONObject body = new JSONObject(response.getBody());
            int businessCode = body.getInt("code");
            if (businessCode == 0) return Result.success();
            if (businessCode == 10004 || businessCode == 99999) {
                return Result.retry("business " + businessCode, null);
            }
            return Result.drop("business " + businessCode + ": " + body.optString("msg"));
        } catch (Exception error) {
            return Result.drop("invalid response json");
        }
    }

    private void retry(QueuedReport queued, Throwable error) {
        int nextAttempts = queued.getAttempts() + 1;
        // attempts counts failures so far; after three earlier failures this fourth one is beyond
        // the three delays, so the report is parked at Long.MAX_VALUE and reported as dropped
        // although it stays queued.
        if (nextAttempts > RETRY_DELAYS_MS.length) {
            // Park the report until the next start() resets exhausted entries.
            queue.markFailure(queued.getRecord().getEventId(), nextAttempts, Long.MAX_VALUE);
            notifyDropped(queued.getRecord().getEventId(), "automatic retries exhausted; retained for next start");
            finishAndContinue();
            return;
        }
        long delay = RETRY_DELAYS_MS[queued.getAttempts()];
        queue.markFailure(queued.getRecord().getEventId(), nextAttempts, clock.nowMs() + delay);
        notifyRetry(queued.getRecord().getEventId(), nextAttempts, delay, error);
        finishAndContinue();
    }

    /**
     * Observer exceptions are swallowed so a throwing observer cannot keep finishAndContinue from
     * running.
     */
    private void notifyDelivered(String eventId) {
        try {
            observer.onDelivered(eventId);
        } catch (Throwable ignored) {
        }
    }

    private void notifyDropped(String eventId, String reason) {
        try {
            observer.onDropped(eventId, reason);
        } catch (Throwable ignored) {
        }
    }

    private void notifyRetry(String eventId, int attempts, long delay, Throwable error) {
        try {
            observer.onRetry(eventId, attempts, delay, error);
        } catch (Throwable ignored) {
        }
    }
}
