/*
 * Runs one ad load across every enabled source of a slot and picks a single winning ad.
 * BiddingEngine.load creates a BiddingRequest, which schedules candidate setup on the main
 * executor, starts each ready adapter in ascending priority number and configuration order, and
 * counts completions down under a shared lock. Each Attempt guards its own single completion
 * against success, failure, timeout and cancel races, and the request's done flag guards the
 * single outcome. At zero, the highest positive price wins with priority number and configuration
 * order as tie-breakers, while with no positive price the earliest-priority success wins without
 * notices. Cancellation and scheduling failures set done, cancel adapter handles on the io
 * executor and destroy ads already loaded.
 */
package com.ixlabex.trustads.sdk.core;

import com.ixlabex.trustads.sdk.adapter.api.AdContext;
import com.ixlabex.trustads.sdk.adapter.api.AdapterAd;
import com.ixlabex.trustads.sdk.adapter.api.AdapterLoadCallback;
import com.ixlabex.trustads.sdk.adapter.api.AdapterLoadHandle;
import com.ixlabex.trustads.sdk.adapter.api.ChannelAdapter;
import com.ixlabex.trustads.sdk.api.AdError;
import com.ixlabex.trustads.sdk.api.AdSource;
import com.ixlabex.trustads.sdk.api.AdStage;
import com.ixlabex.trustads.sdk.api.LogLevel;
import com.ixlabex.trustads.sdk.diagnostics.Diagnostics;
import com.ixlabex.trustads.sdk.diagnostics.LogEvent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Priority-aware bidding engine. Each enabled source starts according to its configured priority,
 * then the highest valid price wins. When no source returns a valid price, the priority-sorted
 * fallback contract remains in place: the earliest priority success wins and later successes are
 * released without notices.
 */
public final class BiddingEngine {

    /**
     * Supplies the main executor for setup, the scheduler for per-attempt timeouts and the io
     * executor for handle cancellation.
     */
    private final SdkExecutors executors;
    private final Diagnostics diagnostics;

    /**
     * Both collaborators are required up front; every request created by this engine shares them.
     */
    public BiddingEngine(SdkExecutors executors, Diagnostics diagnostics) {
        if (executors == null) {
            throw new IllegalArgumentException("executors is required");
        }
        if (diagnostics == null) {
            throw new IllegalArgumentException("diagnostics is required");
        }
        this.executors = executors;
        this.diagnostics = diagnostics;
    }

    /** Starts one bidding load; candidate setup is scheduled on the main thread. */
    public AdapterLoadHandle load(AdContext adContext, AdapterLoadCallback callback) {
        // Null arguments are rejected synchronously, before any request state exists.
        if (adContext == null) {
            throw new IllegalArgumentException("adContext is required");
        }
        if (callback == null) {
            throw new IllegalArgumentException("callback is required");
        }
        // The request doubles as the returned handle, so the caller can cancel it even before the
        // queued setup has run; startOnMain then sees done and returns early.
        BiddingRequest request = new BiddingRequest(adContext, callback);
        request.start();
        return request;
    }

    /** Immutable result of one successful attempt, kept until comparison. */
    public static final class SuccessfulAd {
        private final Attempt attempt;
        private final AdapterAd ad;
        /**
         * Either a positive price in micros or -1 when the ad gave no usable price; see
         * bidPriceOrUnavailable.
         */
        private final long bidPriceMicros;

        private SuccessfulAd(Attempt attempt, AdapterAd ad, long bidPriceMicros) {
            this.attempt = attempt;
            this.ad = ad;
            this.bidPriceMicros = bidPriceMicros;
        }
    }

    /**
     * Holds the state of one load: the attempts, the successes and errors collected so far, and
     * the countdown of attempts still outstanding. The lists and remaining are touched under lock,
     * while done and cancelled are atomics so hot paths can check them without locking. Each place
     * that sets done first checks it under the lock, so the outcome is decided by exactly one of
     * setup, the final countdown, cancel or failRequest.
     */
    public final class BiddingRequest implements AdapterLoadHandle {

        private final AdContext context;
        private final AdapterLoadCallback finalCallback;
        private final Object lock = new Object();
        /**
         * Only attempts that passed createCandidate; its size is the candidateCount reported at
         * the end.
         */
        private final List<Attempt> attempts = new ArrayList<Attempt>();
        private final List<SuccessfulAd> successfulAds = new ArrayList<SuccessfulAd>();
        private final List<AdError> errors = new ArrayList<AdError>();
        /**
         * Set once the request's outcome is decided; later callbacks see it and either return or
         * destroy their ad.
         */
        private final AtomicBoolean done = new AtomicBoolean(false);
        /**
         * Set only by cancel, so isCancelled stays false after a normal finish or a failure.
         */
        private final AtomicBoolean cancelled = new AtomicBoolean(false);
        /**
         * Number of started attempts still without a result; written under lock, first in
         * startOnMain and then decremented by finishOneLocked.
         */
        private int remaining;

        private BiddingRequest(AdContext adContext, AdapterLoadCallback callback) {
            this.context = adContext;
            this.finalCallback = callback;
        }

        /**
         * If the main executor rejects the task, the request fails right away with code 99999
         * through failRequest, which still delivers onFailure to the caller.
         */
        private void start() {
            try {
                executors.main().execute(new Runnable() {
                    @Override
                    public void run() {
                        startOnMain();
                    }
                });
            } catch (Throwable throwable) {
                failRequest(new AdError(
                        99999,
                        "failed to schedule bidding load on main thread",
                        AdStage.LOAD,
                        null,
                        null,
                        throwable.getMessage(),
                        context.getRequestId(),
                        context.getSessionId(),
                        throwable));
            }
        }

        /**
         * Runs on the main thread: classifies sources, builds attempts, publishes them under the
         * lock and then starts them. Attempts are built before they are published, so a cancel
         * arriving meanwhile finds no attempts to cancel; the done checks at the publish step and
         * before each start cover that gap.
         */
        private void startOnMain() {
            if (done.get()) {
                return;
            }
            // Invalid or missing adapters do not enter compare.
            List<Attempt> prepared = new ArrayList<Attempt>();
            List<AdSource> sources = context.getSlotConfig().getSources();
            List<IndexedSource> enabledSources = new ArrayList<IndexedSource>();
            int skipped = 0;
            // Stops early once done is set, e.g. by a concurrent cancel. Null entries go through
            // createCandidate only to record a 20002 error; disabled priorities are logged but
            // record no error.
            for (int index = 0; index < sources.size() && !done.get(); index++) {
                AdSource source = sources.get(index);
                if (source == null) {
                    createCandidate(null, index);
                    skipped++;
                } else if (AdSource.isEnabledPriority(source.getPriority())) {
                    enabledSources.add(new IndexedSource(source, index));
                } else {
                    skipDisabledSource(source);
                    skipped++;
                }
            }

            // Higher priorities start first; every enabled candidate still starts and every success
            // still competes by price.
            Collections.sort(enabledSources, new Comparator<IndexedSource>() {
                @Override
                public int compare(IndexedSource left, IndexedSource right) {
                    int priorityComparison = Integer.compare(
                            left.source.getPriority(),
                            right.source.getPriority());
                    return priorityComparison != 0
                            ? priorityComparison
                            : Integer.compare(left.order, right.order);
                }
            });

            // createCandidate returns null for a missing adapter name, an unregistered, unready or
            // unsupported adapter, or an exception in those checks; each such source counts as
            // skipped and leaves an error behind.
            for (IndexedSource indexedSource : enabledSources) {
                Attempt attempt = createCandidate(indexedSource.source, indexedSource.order);
                if (attempt != null) {
                    prepared.add(attempt);
                } else {
                    skipped++;
                }
            }
            // Non-null only when no attempt could be prepared; the failure is reported outside the
            // lock so logging and the caller's callback do not run while holding it.
            AdError allSkippedError = null;
            synchronized (lock) {
                if (done.get()) {
                    return;
                }
                // remaining is set before any attempt starts, so a synchronous adapter callback
                // cannot drive the countdown to zero early.
                attempts.addAll(prepared);
                remaining = prepared.size();
                if (remaining == 0) {
                    done.set(true);
                    // With nothing recorded, e.g. every source disabled, a generic 10006 is
                    // reported; otherwise the last candidate error, such as a 20002 for the final
                    // unusable adapter, becomes the final error.
                    allSkippedError = errors.isEmpty()
                            ? traced(new AdError(
                                    10006,
                                    "no ready adapter supports bidding request",
                                    AdStage.LOAD))
                            : errors.get(errors.size() - 1);
                }
            }
            if (allSkippedError != null) {
                trace("bidding_failed", attrs("code", String.valueOf(allSkippedError.getCode())));
                // The skipped figure here counts null, disabled and rejected sources together, as
                // tallied during classification.
                diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.WARN, "bidding_failed")
                        .message(biddingMessage(
                                "ALL_FAILED",
                                "candidates=0 | configuredSources="
                                        + sources.size()
                                        + " | skipped="
                                        + skipped
                                        + " | finalCode="
                                        + allSkippedError.getCode()
                                        + " | reason="
                                        + errorDetails(allSkippedError)))
                        .requestId(context.getRequestId())
                        .sessionId(context.getSessionId())
                        .slotId(context.getSlotConfig().getSlotId())
                        .stage(AdStage.LOAD)
                        .build());
                finalCallback.onFailure(allSkippedError);
                return;
            }
            trace("bidding_start", attrs("candidateCount", String.valueOf(prepared.size())));
            diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.INFO, "bidding_start")
                    .message(biddingMessage(
                            "START",
                            "configuredSources="
                                    + sources.size()
                                    + " | candidates="
                                    + prepared.size()
                                    + " | skipped="
                                    + skipped
                                    + " | sources="
                                    + candidateSummary(prepared)))
                    .requestId(context.getRequestId())
                    .sessionId(context.getSessionId())
                    .slotId(context.getSlotConfig().getSlotId())
                    .stage(AdStage.LOAD)
                    .build());
            // Attempts start one after another on this thread; once a callback or cancel sets
            // done, the rest are cancelled instead of started.
            for (Attempt attempt : prepared) {
                if (done.get()) {
                    attempt.cancel();
                } else {
                    startAttempt(attempt);
                }
            }
        }

        /**
         * Starts one adapter load and wires its timeout and callback. The start time is taken
         * first so durations cover the whole attempt, the timeout is scheduled before loadAd so a
         * hung adapter is still bounded, and the handle is attached last because the adapter may
         * call back synchronously inside loadAd.
         */
        private void startAttempt(final Attempt attempt) {
            if (done.get() || attempt.isFinished()) {
                attempt.cancel();
                return;
            }
            attempt.markStarted();
            // Read once so the scheduled delay and the logged timeout use the same value.
            final long timeoutMs = attempt.source.getTimeoutMs();
            trace("bidding_adapter_start", attrs(
                    "source", attempt.source.getSource(),
                    "priority", String.valueOf(attempt.source.getPriority()),
                    "timeoutMs", String.valueOf(timeoutMs)));
            diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.INFO, "bidding_source_start")
                    .message(biddingMessage(
                            "REQUEST",
                            "source="
                                    + displaySource(attempt.source.getSource())
                                    + " | priority="
                                    + attempt.source.getPriority()
                                    + " | timeout="
                                    + formatTimeout(timeoutMs)))
                    .requestId(context.getRequestId())
                    .sessionId(context.getSessionId())
                    .slotId(context.getSlotConfig().getSlotId())
                    .source(attempt.source.getSource())
                    .stage(AdStage.LOAD)
                    .build());
            // A timeout of zero or below schedules nothing, so the attempt waits on the adapter
            // with no bound. A failure to schedule is reported as an attempt failure, which still
            // counts down remaining.
            if (timeoutMs > 0L) {
                try {
                    attempt.attachTimeout(executors.scheduler().schedule(new Runnable() {
                        @Override
                        public void run() {
                            onAttemptTimeout(attempt, timeoutMs);
                        }
                    }, timeoutMs, TimeUnit.MILLISECONDS));
                } catch (Throwable throwable) {
                    onAttemptFailure(attempt, new AdError(
                            99999,
                            "failed to schedule adapter timeout",
                            AdStage.LOAD,
                            attempt.source.getSource(),
                            null,
                            throwable.getMessage(),
                            context.getRequestId(),
                            context.getSessionId(),
                            throwable));
                    return;
                }
            }
            // Rechecked because a cancel may have landed while the timeout was being scheduled;
            // cancelling here also drops the timeout just attached.
            if (done.get() || attempt.isFinished()) {
                attempt.cancel();
                return;
            }
            try {
                // A null handle returned by the adapter is treated as an already completed load.
                AdapterLoadHandle handle = attempt.adapter.loadAd(
                        context,
                        attempt.source,
                        new AdapterLoadCallback() {

                            @Override
                            public void onSuccess(AdapterAd ad) {
                                // A success without an ad is turned into a 99999 failure so every
                                // recorded success carries a real ad to compare and later destroy.
                                if (ad == null) {
                                    onAttemptFailure(attempt, new AdError(
                                            99999,
                                            "adapter returned null ad",
                                            AdStage.LOAD)
                                            .withSource(attempt.source.getSource()));
                                } else {
                                    onAttemptSuccess(attempt, ad);
                                }
                            }

                            @Override
                            public void onFailure(AdError error) {
                                onAttemptFailure(attempt, error == null
                                        ? new AdError(
                                        99999,
                                        "adapter returned null error",
                                        AdStage.LOAD)
                                        : error);
                            }
                        });
                // If the adapter already finished inside loadAd the handle is still stored;
                // attachHandle then cancels it only when cancellation was requested before or
                // during the call.
                attempt.attachHandle(handle);
            } catch (Throwable throwable) {
                // A throw from loadAd ends the attempt as a 99999 failure; if a callback already
                // finished the attempt, onAttemptFailure ignores this.
                onAttemptFailure(attempt, new AdError(
                        99999,
                        "adapter load threw an exception",
                        AdStage.LOAD,
                        attempt.source.getSource(),
                        null,
                        throwable.getMessage(),
                        context.getRequestId(),
                        context.getSessionId(),
                        throwable));
            }
        }

        /**
         * finish() lets only the first of success, failure, timeout or cancel act for an attempt;
         * a late success loses that race and its ad is destroyed so it is not left loaded.
         */
        private void onAttemptSuccess(Attempt attempt, AdapterAd ad) {
            if (!attempt.finish()) {
                destroyQuietly(ad);
                return;
            }
            // The price is read once, outside the lock, and frozen into SuccessfulAd; a price of
            // 0, a negative price or a getter that throws all become -1.
            long bidPriceMicros = bidPriceOrUnavailable(ad);
            long durationMs = attempt.durationMs();
            trace("bidding_adapter_success", attrs(
                    "source", attempt.source.getSource(),
                    "bidPriceMicros", String.valueOf(bidPriceMicros),
                    "durationMs", String.valueOf(durationMs)));
            diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.INFO, "bidding_source_success")
                    .message(biddingMessage(
                            bidPriceMicros > 0L ? "BID" : "NO_PRICE",
                            "source="
                                    + displaySource(attempt.source.getSource())
                                    + " | priority="
                                    + attempt.source.getPriority()
                                    + " | price="
                                    + formatPrice(bidPriceMicros)
                                    + " | durationMs="
                                    + durationMs))
                    .requestId(context.getRequestId())
                    .sessionId(context.getSessionId())
                    .slotId(context.getSlotConfig().getSlotId())
                    .source(attempt.source.getSource())
                    .stage(AdStage.LOAD)
                    .durationMs(durationMs)
                    .build());
            Completion completion;
            boolean alreadyDone;
            // The request may have finished or been cancelled after finish() succeeded; in that
            // case the ad is not recorded and is destroyed below.
            synchronized (lock) {
                if (done.get()) {
                    alreadyDone = true;
                    completion = null;
                } else {
                    successfulAds.add(new SuccessfulAd(attempt, ad, bidPriceMicros));
                    completion = finishOneLocked();
                    alreadyDone = false;
                }
            }
            if (alreadyDone) {
                destroyQuietly(ad);
                return;
            }
            // Runs outside the lock and does nothing unless this was the last outstanding attempt.
            deliver(completion);
        }

        /**
         * A failure that arrives after a timeout, success or cancel already finished the attempt
         * is dropped silently.
         */
        private void onAttemptFailure(Attempt attempt, AdError error) {
            if (!attempt.finish()) {
                return;
            }
            completeFailure(attempt, error, "bidding_adapter_failed");
        }

        /**
         * Runs on the scheduler thread. Winning finish() here makes any later adapter callback for
         * this attempt a no-op, and a late success ad is destroyed by onAttemptSuccess.
         */
        private void onAttemptTimeout(Attempt attempt, long timeoutMs) {
            if (!attempt.finish()) {
                return;
            }
            AdError timeoutError = traced(new AdError(
                    20003,
                    "adapter load timeout",
                    AdStage.LOAD)
                    .withSource(attempt.source.getSource()));
            diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.WARN, "adapter_load_timeout")
                    .message(timeoutError.getMessage())
                    .requestId(context.getRequestId())
                    .sessionId(context.getSessionId())
                    .slotId(context.getSlotConfig().getSlotId())
                    .source(attempt.source.getSource())
                    .stage(AdStage.LOAD)
                    .durationMs(timeoutMs)
                    .build());
            // The failure is counted before the handle is cancelled, and the cancel goes to the io
            // executor so the scheduler thread does not call into the adapter.
            completeFailure(attempt, timeoutError, "bidding_adapter_timeout");
            cancelAttemptHandleAsync(attempt);
        }

        private void completeFailure(Attempt attempt, AdError error, String traceEvent) {
            // A null error becomes a 99999; otherwise the adapter's error keeps its own source if
            // set, falls back to the attempt's source name, and gains this request's ids. For
            // example an error with code 10006 and no source from source X is logged as a no-fill
            // of X at INFO level.
            AdError finalError = error == null
                    ? traced(new AdError(
                    99999,
                    "adapter returned null error",
                    AdStage.LOAD)
                    .withSource(attempt.source.getSource()))
                    : error.withSource(error.getSource() == null
                    ? attempt.source.getSource()
                    : error.getSource())
                    .withTrace(context.getRequestId(), context.getSessionId());
            boolean noFill = finalError.getCode() == 10006;
            boolean timeout = finalError.getCode() == 20003;
            long durationMs = attempt.durationMs();
            trace(noFill ? "bidding_adapter_no_fill" : traceEvent,
                    attrs(
                            "source", attempt.source.getSource(),
                            "code", String.valueOf(finalError.getCode()),
                            "durationMs", String.valueOf(durationMs)));
            diagnostics.getLogger().log(new LogEvent.Builder(
                    noFill ? LogLevel.INFO : LogLevel.WARN,
                    noFill
                            ? "bidding_source_no_fill"
                            : timeout ? "bidding_source_timeout" : "bidding_source_failed")
                    .message(biddingMessage(
                            noFill ? "NO_FILL" : timeout ? "TIMEOUT" : "FAILED",
                            "source="
                                    + displaySource(attempt.source.getSource())
                                    + " | priority="
                                    + attempt.source.getPriority()
                                    + " | code="
                                    + finalError.getCode()
                                    + " | durationMs="
                                    + durationMs
                                    + " | reason="
                                    + errorDetails(finalError)))
                    .requestId(context.getRequestId())
                    .sessionId(context.getSessionId())
                    .slotId(context.getSlotConfig().getSlotId())
                    .source(attempt.source.getSource())
                    .stage(AdStage.LOAD)
                    .durationMs(durationMs)
                    .build());
            Completion completion;
            synchronized (lock) {
                // Once done, this failure is neither recorded nor counted.
                if (done.get()) {
                    return;
                }
                errors.add(finalError);
                completion = finishOneLocked();
            }
            deliver(completion);
        }

        /**
         * Must be called under lock. Decrements remaining and returns a Completion only for the
         * call that brings it to exactly zero; earlier calls get null, and any call past zero also
         * gets null, so the outcome is built at most once.
         */
        private Completion finishOneLocked() {
            remaining--;
            if (remaining > 0) {
                return null;
            }
            if (remaining < 0) {
                return null;
            }
            done.set(true);
            if (successfulAds.isEmpty()) {
                // Without any success, report the last recorded error, or a generic no-fill if none was recorded.
                AdError finalError = errors.isEmpty()
                        ? traced(new AdError(
                        10006,
                        "all bidding sources failed",
                        AdStage.LOAD))
                        : errors.get(errors.size() - 1);
                // failedCount equals the number of attempts here because none succeeded.
                return Completion.failure(finalError, attempts.size());
            }
            SuccessfulAd winner = null;
            // True when at least one success has a positive price; it switches isBetter between
            // price ranking and pure priority fallback.
            boolean hasComparableBid = false;
            int pricedCount = 0;
            for (SuccessfulAd candidate : successfulAds) {
                if (candidate.bidPriceMicros > 0L) {
                    hasComparableBid = true;
                    pricedCount++;
                }
            }
            // Linear scan keeping the best so far; isBetter is strict, so among fully equal
            // entries the earlier-added one stays. Example: A p=1 with no price, B p=2 at 500000,
            // C p=3 at 500000 gives B, since priced beats unpriced and the price tie goes to the
            // lower priority number.
            for (SuccessfulAd candidate : successfulAds) {
                if (winner == null || isBetter(candidate, winner, hasComparableBid)) {
                    winner = candidate;
                }
            }
            List<AdapterAd> losers = new ArrayList<AdapterAd>();
            for (SuccessfulAd candidate : successfulAds) {
                if (candidate != winner) {
                    losers.add(candidate.ad);
                }
            }
            // Counts successes sharing the winner's price, the winner included; in the example
            // above it is 2, which selects highest_price_priority_tiebreak.
            int samePriceCount = 0;
            if (hasComparableBid) {
                for (SuccessfulAd candidate : successfulAds) {
                    if (candidate.bidPriceMicros == winner.bidPriceMicros) {
                        samePriceCount++;
                    }
                }
            }
            int candidateCount = attempts.size();
            int successfulCount = successfulAds.size();
            // Attempts minus successes, so timeouts and failures both count as failed; sources
            // skipped before an attempt existed are not in this number.
            int failedCount = candidateCount - successfulCount;
            String bidSummary = bidSummary(successfulAds);
            String selectionReason = !hasComparableBid
                    ? "priority_fallback_no_valid_price"
                    : samePriceCount > 1 ? "highest_price_priority_tiebreak" : "highest_price";
            // Clearing hands every ad to the Completion, so nothing later in this request destroys
            // them a second time.
            successfulAds.clear();
            return Completion.success(
                    winner.ad,
                    losers,
                    winner.attempt.source,
                    winner.bidPriceMicros,
                    hasComparableBid,
                    candidateCount,
                    successfulCount,
                    pricedCount,
                    failedCount,
                    bidSummary,
                    selectionReason);
        }

        /**
         * Returns true when candidate should replace best. With any comparable bid, priced beats
         * unpriced and then the higher price wins; equal prices, or two unpriced successes, fall
         * through to the lower priority number and then the lower configuration index. Without
         * comparable bids only that priority and index rule applies.
         */
        private boolean isBetter(SuccessfulAd candidate, SuccessfulAd best, boolean hasComparableBid) {
            if (hasComparableBid) {
                boolean candidatePriced = candidate.bidPriceMicros > 0L;
                boolean bestPriced = best.bidPriceMicros > 0L;
                if (candidatePriced != bestPriced) {
                    // A priced bid outranks a success without a valid price.
                    return candidatePriced;
                }
                if (candidatePriced && candidate.bidPriceMicros != best.bidPriceMicros) {
                    return candidate.bidPriceMicros > best.bidPriceMicros;
                }
            }
            int sourcePriority = candidate.attempt.source.getPriority();
            int bestPriority = best.attempt.source.getPriority();
            if (sourcePriority != bestPriority) {
                return sourcePriority < bestPriority;
            }
            return candidate.attempt.order < best.attempt.order;
        }

        /**
         * Runs outside the lock on whichever thread finished the last attempt; null means the
         * request is not finished yet. On failure it logs and calls onFailure; on success it logs
         * the comparison, sends notices, destroys losers and calls onSuccess last.
         */
        private void deliver(Completion completion) {
            if (completion == null) {
                return;
            }
            if (completion.error != null) {
                trace("bidding_failed", attrs("code", String.valueOf(completion.error.getCode())));
                // Skipped is derived as configured sources minus attempts, clamped at zero, so
                // sources dropped during setup show up here.
                diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.WARN, "bidding_failed")
                        .message(biddingMessage(
                                "ALL_FAILED",
                                "candidates="
                                        + completion.candidateCount
                                        + " | configuredSources="
                                        + context.getSlotConfig().getSources().size()
                                        + " | skipped="
                                        + Math.max(0, context.getSlotConfig().getSources().size() - completion.candidateCount)
                                        + " | successful=0"
                                        + " | failed="
                                        + completion.failedCount
                                        + " | finalCode="
                                        + completion.error.getCode()
                                        + " | reason="
                                        + errorDetails(completion.error)))
                        .requestId(context.getRequestId())
                        .sessionId(context.getSessionId())
                        .slotId(context.getSlotConfig().getSlotId())
                        .stage(AdStage.LOAD)
                        .build());
                finalCallback.onFailure(completion.error);
                return;
            }
            trace("bidding_compare", attrs(
                    "candidateCount", String.valueOf(completion.candidateCount),
                    "successfulCount", String.valueOf(completion.successfulCount),
                    "pricedCount", String.valueOf(completion.pricedCount),
                    "selectionReason", completion.selectionReason));
            diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.INFO, "bidding_compare")
                    .message(biddingMessage(
                            "COMPARE",
                            "candidates="
                                    + completion.candidateCount
                                    + " | skipped="
                                    + Math.max(0, context.getSlotConfig().getSources().size() - completion.candidateCount)
                                    + " | successful="
                                    + completion.successfulCount
                                    + " | priced="
                                    + completion.pricedCount
                                    + " | failed="
                                    + completion.failedCount
                                    + " | bids="
                                    + completion.bidSummary
                                    + " | selection="
                                    + completion.selectionReason))
                    .requestId(context.getRequestId())
                    .sessionId(context.getSessionId())
                    .slotId(context.getSlotConfig().getSlotId())
                    .stage(AdStage.LOAD)
                    .build());

            // Whenever hasComparableBid is true, isBetter puts a positively priced ad first, so
            // the winner has a positive price. Each loser, priced or not, is told the winning
            // price and winning source and then destroyed.
            if (completion.hasComparableBid && completion.bidPriceMicros > 0L) {
                // Win/loss notices are sent only for a positive winning price; a priority fallback
                // just releases the losers.
                notifyBidWin(completion.winner, completion.bidPriceMicros, completion.source);
                for (AdapterAd loser : completion.losers) {
                    notifyBidLoss(loser, completion.bidPriceMicros, completion.source);
                    destroyQuietly(loser);
                }
            } else {
                for (AdapterAd loser : completion.losers) {
                    destroyQuietly(loser);
                }
            }
            // selection is the coarse label for the trace, while selectionReason keeps the finer
            // tie-break distinction.
            String selection = completion.hasComparableBid ? "bid_price" : "priority_fallback";
            if (!completion.hasComparableBid) {
                trace("bidding_priority_fallback", attrs(
                        "source", completion.source.getSource(),
                        "priority", String.valueOf(completion.source.getPriority())));
            }
            trace("bidding_winner", attrs(
                    "source", completion.source.getSource(),
                    "bidPriceMicros", String.valueOf(completion.bidPriceMicros),
                    "selection", selection));
            diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.INFO, "bidding_winner")
                    .message(biddingMessage(
                            "WINNER",
                            "source="
                                    + displaySource(completion.source.getSource())
                                    + " | priority="
                                    + completion.source.getPriority()
                                    + " | price="
                                    + formatPrice(completion.bidPriceMicros)
                                    + " | reason="
                                    + completion.selectionReason
                                    + " | successful="
                                    + completion.successfulCount
                                    + " | priced="
                                    + completion.pricedCount))
                    .requestId(context.getRequestId())
                    .sessionId(context.getSessionId())
                    .slotId(context.getSlotConfig().getSlotId())
                    .source(completion.source.getSource())
                    .stage(AdStage.LOAD)
                    .build());
            // The winner goes to the caller, who takes over its lifetime; this engine does not
            // destroy it.
            finalCallback.onSuccess(completion.winner);
        }

        @Override
        public void cancel() {
            List<Attempt> snapshot;
            List<AdapterAd> loaded;
            // A cancel after the outcome was decided does nothing and leaves isCancelled false.
            // Otherwise done is set under the lock so concurrent completions see it, and successes
            // collected so far are taken out to be destroyed; the caller's callback is not
            // invoked.
            synchronized (lock) {
                if (done.get()) {
                    return;
                }
                done.set(true);
                cancelled.set(true);
                snapshot = new ArrayList<Attempt>(attempts);
                loaded = detachSuccessfulAdsLocked();
            }
            // Each attempt is marked finished synchronously, so any later success is destroyed and
            // any later failure or timeout is dropped.
            cancelAttemptsAsync(snapshot);
            for (AdapterAd ad : loaded) {
                destroyQuietly(ad);
            }
            trace("bidding_cancelled", Collections.<String, String>emptyMap());
            diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.INFO, "bidding_cancelled")
                    .message(biddingMessage(
                            "CANCELLED",
                            "candidates=" + snapshot.size() + " | loaded=" + loaded.size()))
                    .requestId(context.getRequestId())
                    .sessionId(context.getSessionId())
                    .slotId(context.getSlotConfig().getSlotId())
                    .stage(AdStage.LOAD)
                    .build());
        }

        @Override
        public boolean isCancelled() {
            return cancelled.get();
        }

        @Override
        public boolean isDone() {
            return done.get();
        }

        /**
         * finish() runs on the calling thread and also cancels each pending timeout; only the
         * adapter handle cancel is handed to the io executor.
         */
        private void cancelAttemptsAsync(List<Attempt> snapshot) {
            for (final Attempt attempt : snapshot) {
                // Handles are cancelled on the io executor so the caller is not blocked.
                attempt.finish();
                cancelAttemptHandleAsync(attempt);
            }
        }

        /**
         * If the io executor rejects the task the handle is not cancelled; the rejection is only
         * logged.
         */
        private void cancelAttemptHandleAsync(final Attempt attempt) {
            try {
                executors.io().execute(new Runnable() {
                    @Override
                    public void run() {
                        attempt.cancelHandle();
                    }
                });
            } catch (Throwable throwable) {
                diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.WARN, "adapter_cancel_schedule_failed")
                        .message("failed to schedule adapter cancellation")
                        .requestId(context.getRequestId())
                        .sessionId(context.getSessionId())
                        .slotId(context.getSlotConfig().getSlotId())
                        .source(attempt.source.getSource())
                        .stage(AdStage.LOAD)
                        .error(throwable)
                        .build());
            }
        }

        /**
         * Must be called under lock. Returns the ads of successes collected so far and empties the
         * list so the caller becomes their sole owner.
         */
        private List<AdapterAd> detachSuccessfulAdsLocked() {
            List<AdapterAd> loaded = new ArrayList<AdapterAd>(successfulAds.size());
            for (SuccessfulAd candidate : successfulAds) {
                loaded.add(candidate.ad);
            }
            successfulAds.clear();
            return loaded;
        }

        /**
         * Fails the whole request with the given error: same cleanup as cancel, but isCancelled
         * stays false and onFailure is delivered. Does nothing if the outcome was already decided.
         */
        private void failRequest(AdError error) {
            List<Attempt> snapshot;
            List<AdapterAd> loaded;
            synchronized (lock) {
                if (done.get()) {
                    return;
                }
                done.set(true);
                snapshot = new ArrayList<Attempt>(attempts);
                loaded = detachSuccessfulAdsLocked();
            }
            cancelAttemptsAsync(snapshot);
            for (AdapterAd ad : loaded) {
                destroyQuietly(ad);
            }
            AdError finalError = traced(error);
            trace("bidding_failed", attrs("code", String.valueOf(finalError.getCode())));
            diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.WARN, "bidding_failed")
                    .message(biddingMessage(
                            "ALL_FAILED",
                            "candidates="
                                    + snapshot.size()
                                    + " | configuredSources="
                                    + context.getSlotConfig().getSources().size()
                                    + " | successful="
                                    + loaded.size()
                                    + " | finalCode="
                                    + finalError.getCode()
                                    + " | reason="
                                    + errorDetails(finalError)))
                    .requestId(context.getRequestId())
                    .sessionId(context.getSessionId())
                    .slotId(context.getSlotConfig().getSlotId())
                    .stage(AdStage.LOAD)
                    .build());
            finalCallback.onFailure(finalError);
        }

        /**
         * Setup errors are dropped once done; they matter only as the final error when no attempt
         * could be prepared.
         */
        private void addCandidateError(AdError error) {
            synchronized (lock) {
                if (!done.get()) {
                    errors.add(error);
                }
            }
        }

        /**
         * Every trace event is keyed by this request's id.
         */
        private void trace(String event, Map<String, String> attributes) {
            diagnostics.getTraceRecorder().event(
                    context.getRequestId(),
                    event,
                    attributes);
        }

        /**
         * A throwing win notice is logged and swallowed so it cannot stop loser cleanup or the
         * final onSuccess.
         */
        private void notifyBidWin(AdapterAd ad, long priceMicros, AdSource source) {
            if (ad == null) {
                return;
            }
            try {
                ad.onBidWin(priceMicros, source);
            } catch (Throwable throwable) {
                diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.WARN, "bidding_win_notice_failed")
                        .message(biddingMessage(
                                "NOTICE_FAILED",
                                "type=win | reason="
                                        + displayReason(throwable.getMessage())))
                        .error(throwable)
                        .requestId(context.getRequestId())
                        .sessionId(context.getSessionId())
                        .slotId(context.getSlotConfig().getSlotId())
                        .source(ad.getSource() == null ? null : ad.getSource().getSource())
                        .stage(AdStage.LOAD)
                        .build());
            }
        }

        /**
         * Same guard as notifyBidWin; the loser is destroyed by the caller whether or not the
         * notice throws.
         */
        private void notifyBidLoss(AdapterAd ad, long winnerPriceMicros, AdSource winningSource) {
            if (ad == null) {
                return;
            }
            try {
                ad.onBidLoss(winnerPriceMicros, winningSource);
            } catch (Throwable throwable) {
                diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.WARN, "bidding_loss_notice_failed")
                        .message(biddingMessage(
                                "NOTICE_FAILED",
                                "type=loss | reason="
                                        + displayReason(throwable.getMessage())))
                        .error(throwable)
                        .requestId(context.getRequestId())
                        .sessionId(context.getSessionId())
                        .slotId(context.getSlotConfig().getSlotId())
                        .source(ad.getSource() == null ? null : ad.getSource().getSource())
                        .stage(AdStage.LOAD)
                        .build());
            }
        }

        private AdError traced(AdError error) {
            return error.withTrace(context.getRequestId(), context.getSessionId());
        }

        /**
         * Turns one configured source into an Attempt, or records why it cannot: a missing or
         * blank adapter name, an adapter that is unregistered, not ready or not supporting the
         * slot's ad type, or an exception from those checks. Each rejected case adds an error,
         * traces and logs a skip, and returns null.
         */
        private Attempt createCandidate(AdSource source, int order) {
            String adapterName = source == null ? null : source.getSource();
            if (source == null || isBlank(adapterName)) {
                addCandidateError(traced(new AdError(
                        20002,
                        "ad source is missing adapter name",
                        AdStage.LOAD)));
                trace("bidding_adapter_skip", attrs("source", ""));
                diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.WARN, "bidding_source_skip")
                        .message(biddingMessage(
                                "SKIP",
                                "source=unknown | reason=missing_adapter_name"))
                        .requestId(context.getRequestId())
                        .sessionId(context.getSessionId())
                        .slotId(context.getSlotConfig().getSlotId())
                        .stage(AdStage.LOAD)
                        .build());
                return null;
            }
            try {
                // Registry lookup and the readiness and support checks share one try, so an
                // exception from any of them becomes a 99999 skip instead of breaking setup.
                ChannelAdapter adapter = AdapterRegistry.get(adapterName);
                if (adapter != null
                        && adapter.isReady()
                        && adapter.isSupport(context.getSlotConfig().getAdType())) {
                    return new Attempt(adapter, source, order);
                }
                addCandidateError(traced(new AdError(
                        20002,
                        "adapter not ready or unsupported: " + adapterName,
                        AdStage.LOAD)
                        .withSource(adapterName)));
                trace("bidding_adapter_skip", attrs("source", adapterName));
                diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.WARN, "bidding_source_skip")
                        .message(biddingMessage(
                                "SKIP",
                                "source="
                                        + adapterName
                                        + " | priority="
                                        + source.getPriority()
                                        + " | reason=adapter_not_ready_or_unsupported"))
                        .requestId(context.getRequestId())
                        .sessionId(context.getSessionId())
                        .slotId(context.getSlotConfig().getSlotId())
                        .source(adapterName)
                        .stage(AdStage.LOAD)
                        .build());
                return null;
            } catch (Throwable throwable) {
                AdError error = new AdError(
                        99999,
                        "adapter readiness check threw an exception",
                        AdStage.LOAD,
                        adapterName,
                        null,
                        throwable.getMessage(),
                        context.getRequestId(),
                        context.getSessionId(),
                        throwable);
                addCandidateError(error);
                trace("bidding_adapter_skip", attrs("source", adapterName));
                diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.WARN, "bidding_source_skip")
                        .message(biddingMessage(
                                "SKIP",
                                "source="
                                        + adapterName
                                        + " | priority="
                                        + source.getPriority()
                                        + " | reason=adapter_readiness_exception | error="
                                        + errorDetails(error)))
                        .requestId(context.getRequestId())
                        .sessionId(context.getSessionId())
                        .slotId(context.getSlotConfig().getSlotId())
                        .source(adapterName)
                        .stage(AdStage.LOAD)
                        .error(throwable)
                        .build());
                return null;
            }
        }

        /**
         * Only logs and traces the skip; unlike createCandidate it adds no error, so a slot whose
         * sources are all disabled ends with the generic 10006.
         */
        private void skipDisabledSource(AdSource source) {
            String adapterName = source == null || source.getSource() == null
                    ? ""
                    : source.getSource();
            trace("bidding_source_skip", attrs(
                    "source", adapterName,
                    "priority", source == null ? "" : String.valueOf(source.getPriority()),
                    "reason", "disabled_priority"));
            diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.INFO, "bidding_source_skip")
                    .message(biddingMessage(
                            "SKIP",
                            "source="
                                    + displaySource(adapterName)
                                    + " | priority="
                                    + (source == null ? "unknown" : source.getPriority())
                                    + " | reason=disabled_priority"))
                    .requestId(context.getRequestId())
                    .sessionId(context.getSessionId())
                    .slotId(context.getSlotConfig().getSlotId())
                    .source(adapterName)
                    .stage(AdStage.LOAD)
                    .build());
        }
    }

    /** Candidate state protects the single-completion rule against timeout/success races. */
    public static final class Attempt {

        private final ChannelAdapter adapter;
        private final AdSource source;
        /**
         * Configuration index, used as the last tie-breaker in both start order and winner
         * selection.
         */
        private final int order;
        /**
         * Flipped once by finish(); the caller that flips it is the only one allowed to report a
         * result for this attempt.
         */
        private final AtomicBoolean finished = new AtomicBoolean(false);
        /**
         * Set by cancelHandle so a handle attached after a cancel request is cancelled as soon as
         * it arrives.
         */
        private final AtomicBoolean cancelRequested = new AtomicBoolean(false);
        private final AtomicReference<AdapterLoadHandle> handle = new AtomicReference<AdapterLoadHandle>();
        private final AtomicReference<ScheduledFuture<?>> timeout =
                new AtomicReference<ScheduledFuture<?>>();
        /**
         * Zero until markStarted, which makes durationMs report 0 for attempts that never started.
         */
        private volatile long startedAtMs;

        private Attempt(ChannelAdapter adapter, AdSource source, int order) {
            this.adapter = adapter;
            this.source = source;
            this.order = order;
        }

        private void markStarted() {
            startedAtMs = System.currentTimeMillis();
        }

        /**
         * Clamped at zero so a wall-clock step backwards cannot yield a negative duration.
         */
        private long durationMs() {
            long startedAt = startedAtMs;
            return startedAt <= 0L ? 0L : Math.max(0L, System.currentTimeMillis() - startedAt);
        }

        /**
         * Returns true only for the first caller. That caller also takes and cancels the pending
         * timeout without interrupting it; a timeout task already running then fails its own
         * finish() and stops.
         */
        private boolean finish() {
            if (!finished.compareAndSet(false, true)) {
                return false;
            }
            ScheduledFuture<?> scheduledTimeout = timeout.getAndSet(null);
            if (scheduledTimeout != null) {
                scheduledTimeout.cancel(false);
            }
            return true;
        }

        private boolean isFinished() {
            return finished.get();
        }

        /**
         * Covers the race where the attempt finished before the future was stored: finish() saw no
         * timeout, so this side sees finished and cancels it, and the compareAndSet keeps both
         * sides from cancelling the same future twice.
         */
        private void attachTimeout(ScheduledFuture<?> scheduledTimeout) {
            timeout.set(scheduledTimeout);
            if (finished.get() && timeout.compareAndSet(scheduledTimeout, null)) {
                scheduledTimeout.cancel(false);
            }
        }

        /**
         * A null handle is stored as AdapterLoadHandle.COMPLETED. The handle is set before
         * cancelRequested is read, while cancelHandle sets the flag before reading the handle, so
         * at least one side sees the other and the handle gets cancelled.
         */
        private void attachHandle(AdapterLoadHandle attemptHandle) {
            handle.set(attemptHandle == null ? AdapterLoadHandle.COMPLETED : attemptHandle);
            if (cancelRequested.get()) {
                cancelHandle();
            }
        }

        /**
         * Used when an attempt must not run or continue; both steps are synchronous on the
         * caller's thread.
         */
        private void cancel() {
            finish();
            cancelHandle();
        }

        /**
         * Before loadAd returns there is no handle yet, so only the flag is set and attachHandle
         * performs the cancel later. In a race both paths may cancel the same handle. Exceptions
         * from the adapter's cancel are swallowed.
         */
        private void cancelHandle() {
            cancelRequested.set(true);
            AdapterLoadHandle attemptHandle = handle.get();
            if (attemptHandle != null) {
                try {
                    attemptHandle.cancel();
                } catch (Throwable ignored) {
                    // Cancellation is best-effort at adapter boundary.
                }
            }
        }
    }

    /** Internal price/no-price result retained until all candidates have completed. */
    public static final class Completion {

        /**
         * winner and source are null and losers is empty when error is set.
         */
        private final AdapterAd winner;
        private final List<AdapterAd> losers;
        private final AdSource source;
        /**
         * The winner's price, or -1 when the winner had no valid price or the outcome is a
         * failure.
         */
        private final long bidPriceMicros;
        private final boolean hasComparableBid;
        private final int candidateCount;
        private final int successfulCount;
        private final int pricedCount;
        private final int failedCount;
        private final String bidSummary;
        private final String selectionReason;
        /**
         * Non-null marks a failed outcome; deliver branches on this field alone.
         */
        private final AdError error;

        private Completion(
                AdapterAd winner,
                List<AdapterAd> losers,
                AdSource source,
                long bidPriceMicros,
                boolean hasComparableBid,
                int candidateCount,
                int successfulCount,
                int pricedCount,
                int failedCount,
                String bidSummary,
                String selectionReason,
                AdError error) {
            this.winner = winner;
            this.losers = losers;
            this.source = source;
            this.bidPriceMicros = bidPriceMicros;
            this.hasComparableBid = hasComparableBid;
            this.candidateCount = candidateCount;
            this.successfulCount = successfulCount;
            this.pricedCount = pricedCount;
            this.failedCount = failedCount;
            this.bidSummary = bidSummary;
            this.selectionReason = selectionReason;
            this.error = error;
        }

        private static Completion success(
                AdapterAd winner,
                List<AdapterAd> losers,
                AdSource source,
                long bidPriceMicros,
                boolean hasComparableBid,
                int candidateCount,
                int successfulCount,
                int pricedCount,
                int failedCount,
                String bidSummary,
                String selectionReason) {
            return new Completion(
                    winner,
                    losers,
                    source,
                    bidPriceMicros,
                    hasComparableBid,
                    candidateCount,
                    successfulCount,
                    pricedCount,
                    failedCount,
                    bidSummary,
                    selectionReason,
                    null);
        }

        /**
         * Failure outcome: every prepared attempt is counted as failed and no ad is carried.
         */
        private static Completion failure(AdError error, int candidateCount) {
            return new Completion(
                    null,
                    Collections.<AdapterAd>emptyList(),
                    null,
                    -1L,
                    false,
                    candidateCount,
                    0,
                    0,
                    candidateCount,
                    "none",
                    "all_failed",
                    error);
        }
    }

    /** Configured source with its configuration order for deterministic tie-breaking. */
    public static final class IndexedSource {
        private final AdSource source;
        /**
         * Index in the slot's configured source list, kept through sorting so ties resolve by
         * configuration order.
         */
        private final int order;

        private IndexedSource(AdSource source, int order) {
            this.source = source;
            this.order = order;
        }
    }

    /**
     * Maps any price that is not positive, or a getter that throws, to -1, so callers only need to
     * test for greater than zero.
     */
    private static long bidPriceOrUnavailable(AdapterAd ad) {
        try {
            long price = ad.getBidPriceMicros();
            return price > 0L ? price : -1L;
        } catch (Throwable throwable) {
            return -1L;
        }
    }

    /**
     * Destroy errors are swallowed so cleanup of one ad cannot block cleanup of the next or the
     * caller's callback.
     */
    private static void destroyQuietly(AdapterAd ad) {
        if (ad == null) {
            return;
        }
        try {
            ad.destroy();
        } catch (Throwable ignored) {
            // Cleanup failures are ignored.
        }
    }

    /**
     * Example: action START with detail x gives [BIDDING][START] x.
     */
    private static String biddingMessage(String action, String detail) {
        return "[BIDDING][" + action + "] " + detail;
    }

    private static String displaySource(String source) {
        return isBlank(source) ? "unknown" : source;
    }

    private static String displayReason(String reason) {
        return isBlank(reason) ? "unknown" : reason;
    }

    /**
     * Any value of zero or below is shown as disabled(0ms), matching startAttempt, which schedules
     * no timeout for such values.
     */
    private static String formatTimeout(long timeoutMs) {
        return timeoutMs > 0L
                ? timeoutMs + "ms"
                : "disabled(0ms)";
    }

    /**
     * Non-positive values, including the -1 marker, print as unavailable. Otherwise micros are
     * scaled by 10^6 with trailing zeros stripped, so 1500000 prints as 1500000 micros (CNY=1.5).
     */
    private static String formatPrice(long micros) {
        if (micros <= 0L) {
            return "unavailable";
        }
        return micros
                + " micros (CNY="
                + BigDecimal.valueOf(micros, 6).stripTrailingZeros().toPlainString()
                + ")";
    }

    /**
     * Lists attempts in the given order, which is start order, and gives none for an empty list.
     */
    private static String candidateSummary(List<Attempt> attempts) {
        StringBuilder summary = new StringBuilder();
        for (Attempt attempt : attempts) {
            if (summary.length() > 0) {
                summary.append(", ");
            }
            summary.append(displaySource(attempt.source.getSource()))
                    .append("(priority=")
                    .append(attempt.source.getPriority())
                    .append(", timeout=")
                    .append(formatTimeout(attempt.source.getTimeoutMs()))
                    .append(')');
        }
        return summary.length() == 0 ? "none" : summary.toString();
    }

    /**
     * Sorts a copy, so the order of the caller's list, and with it isBetter's tie handling, is
     * untouched.
     */
    private static String bidSummary(List<SuccessfulAd> successfulAds) {
        List<SuccessfulAd> sorted = new ArrayList<SuccessfulAd>(successfulAds);
        Collections.sort(sorted, new Comparator<SuccessfulAd>() {
            @Override
            public int compare(SuccessfulAd left, SuccessfulAd right) {
                int priorityComparison = Integer.compare(
                        left.attempt.source.getPriority(),
                        right.attempt.source.getPriority());
                return priorityComparison != 0
                        ? priorityComparison
                        : Integer.compare(left.attempt.order, right.attempt.order);
            }
        });
        StringBuilder summary = new StringBuilder();
        for (SuccessfulAd successfulAd : sorted) {
            if (summary.length() > 0) {
                summary.append(", ");
            }
            summary.append(displaySource(successfulAd.attempt.source.getSource()))
                    .append("(priority=")
                    .append(successfulAd.attempt.source.getPriority())
                    .append(", price=")
                    .append(formatPrice(successfulAd.bidPriceMicros))
                    .append(')');
        }
        return summary.length() == 0 ? "none" : summary.toString();
    }

    /**
     * Builds the message, then sourceCode if present, then sourceMessage only when it is non-blank
     * and differs from the message, so repeated text is not printed twice.
     */
    private static String errorDetails(AdError error) {
        if (error == null) {
            return "unknown adapter error";
        }
        StringBuilder details = new StringBuilder(displayReason(error.getMessage()));
        if (error.getSourceCode() != null) {
            details.append(" | sourceCode=").append(error.getSourceCode());
        }
        String sourceMessage = error.getSourceMessage();
        if (sourceMessage != null
                && !sourceMessage.trim().isEmpty()
                && !sourceMessage.equals(error.getMessage())) {
            details.append(" | sourceMessage=").append(sourceMessage);
        }
        return details.toString();
    }

    /**
     * Takes alternating key and value arguments; an unpaired last argument is ignored and a
     * repeated key keeps its last value, so a, 1, b yields a map with only a=1.
     */
    private static Map<String, String> attrs(String... values) {
        Map<String, String> attributes = new HashMap<String, String>();
        for (int i = 0; i + 1 < values.length; i += 2) {
            attributes.put(values[i], values[i + 1]);
        }
        return attributes;
    }

    /**
     * Whitespace-only strings count as blank.
     */
    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
