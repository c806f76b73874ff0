/*
 * Loads one ad by trying the slot's configured sources one at a time, in priority order, until an
 * adapter delivers an ad, every source has been tried, or the caller cancels. load builds a
 * WaterfallRequest, which is also the handle given back to the caller, and start hands tryNext to
 * the main executor. tryNext skips sources that are disabled, unnamed or whose adapter is
 * unusable, then startAttempt arms an optional timer and calls the adapter. Success, failure,
 * timeout and cancel race per Attempt, where finish lets only one of them win. Failures and
 * timeouts record an error and dispatch tryNext again. The request's lock guards nextIndex,
 * currentAttempt and errors, and it is held whenever the done flag is checked and then set.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * LOAD 瀑布流编排器。
 *
 * <p>该引擎按照 priority 排序后的 source 顺序依次尝试请求广告源，并把单次失败、无填充、超时、取消、资源销毁、日志与 trace 事件统一收敛到 core 包内。调用方只收到最终成功或最终失败。</p>
 */
public final class WaterfallEngine {
    /**
     * main runs tryNext and the adapter load, scheduler fires attempt timeouts, and io runs
     * adapter handle cancellation.
     */
    private final SdkExecutors executors;
    /**
     * Supplies both the structured logger and the per-request trace recorder used at every step.
     */
    private final Diagnostics diagnostics;

    public WaterfallEngine(SdkExecutors executors, Diagnostics diagnostics) {
        if (executors == null) {
            throw new IllegalArgumentException("executors is required");
        }
        if (diagnostics == null) {
            throw new IllegalArgumentException("diagnostics is required");
        }
        this.executors = executors;
        this.diagnostics = diagnostics;
    }

    /**
     * 启动一次广告加载瀑布流。
     */
    public AdapterLoadHandle load(AdContext adContext, AdapterLoadCallback callback) {
        if (adContext == null) {
            throw new IllegalArgumentException("adContext is required");
        }
        if (callback == null) {
            throw new IllegalArgumentException("callback is required");
        }
        // If the main executor rejects the first task, failRequest calls callback.onFailure on the
        // caller's thread before load returns. Otherwise the returned request is the caller's way
        // to cancel or poll.
        WaterfallRequest request = new WaterfallRequest(adContext, callback);
        request.start();
        return request;
    }

    /**
     * Orders sources by ascending priority. Null sources and disabled priorities rank last, and
     * ties keep their configured order. Example: priorities [3, disabled, 1, 3] at indexes 0 to 3
     * become [1 (index 2), 3 (index 0), 3 (index 3), disabled (index 1)]. Null or empty input
     * yields an empty list, which tryNext treats as immediate exhaustion.
     */
    private static List<AdSource> orderSources(List<AdSource> input) {
        if (input == null || input.isEmpty()) {
            return Collections.emptyList();
        }
        // Remembers each source's configured position so the comparator can break priority ties by
        // it.
        List<IndexedSource> indexedSources = new ArrayList<IndexedSource>(input.size());
        for (int i = 0; i < input.size(); i++) {
            indexedSources.add(new IndexedSource(input.get(i), i));
        }
        Collections.sort(indexedSources, new Comparator<IndexedSource>() {
            @Override
            public int compare(IndexedSource left, IndexedSource right) {
                int leftRank = sortablePriority(left.source);
                int rightRank = sortablePriority(right.source);
                if (leftRank != rightRank) {
                    return Integer.compare(leftRank, rightRank);
                }
                return Integer.compare(left.order, right.order);
            }
        });
        List<AdSource> ordered = new ArrayList<AdSource>(indexedSources.size());
        for (IndexedSource indexedSource : indexedSources) {
            ordered.add(indexedSource.source);
        }
        // The request keeps this list for its whole life, so it is made read-only.
        return Collections.unmodifiableList(ordered);
    }

    /**
     * Maps a source to its sort key. Null sources and disabled priorities get Integer.MAX_VALUE so
     * they sort after every enabled priority below that value.
     */
    private static int sortablePriority(AdSource source) {
        if (source == null || !AdSource.isEnabledPriority(source.getPriority())) {
            return Integer.MAX_VALUE;
        }
        return source.getPriority();
    }

    /**
     * Releases ads that arrive after the attempt or request was already settled. Exceptions are
     * swallowed so a late ad cannot throw back into the adapter's callback.
     */
    private static void destroyQuietly(AdapterAd adapterAd) {
        if (adapterAd == null) {
            return;
        }
        try {
            adapterAd.destroy();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Builds the log text from the error message and appends sourceCode if present. sourceMessage
     * is appended only when it is non-blank and differs from the message. For example, message "no
     * fill", sourceCode 3 and sourceMessage "no fill" give "no fill | sourceCode=3".
     */
    private static String errorDetails(AdError error) {
        if (error == null) {
            return "unknown adapter error";
        }
        StringBuilder builder = new StringBuilder(error.getMessage());
        if (error.getSourceCode() != null) {
            builder.append(" | sourceCode=").append(error.getSourceCode());
        }
        String sourceMessage = error.getSourceMessage();
        if (sourceMessage != null && !sourceMessage.trim().isEmpty() && !sourceMessage.equals(error.getMessage())) {
            builder.append(" | sourceMessage=").append(sourceMessage);
        }
        return builder.toString();
    }

    /**
     * 单次瀑布流请求的内部状态。
     */
    public final class WaterfallRequest implements AdapterLoadHandle {
        /**
         * The caller's context. Its request and session ids are stamped on every error and log
         * event.
         */
        private final AdContext context;
        /**
         * Receives at most one result. Every path that calls it first sets done under lock after
         * seeing it false, and cancel never calls it.
         */
        private final AdapterLoadCallback finalCallback;
        /**
         * Sorted once at construction, so later changes to the slot config do not affect a running
         * request.
         */
        private final List<AdSource> sources;
        /**
         * Guards nextIndex, currentAttempt and errors. It makes the check-then-set of done atomic
         * with respect to the other settling paths.
         */
        private final Object lock = new Object();
        /**
         * Per-source errors in the order they happened. On exhaustion the last one becomes the
         * final error.
         */
        private final List<AdError> errors = new ArrayList<AdError>();
        /**
         * Set once the request is settled by success, exhaustion, failRequest or cancel. Every
         * later event is ignored.
         */
        private final AtomicBoolean done = new AtomicBoolean(false);
        /**
         * Only cancel sets this, so completed or failed requests report isCancelled false.
         */
        private final AtomicBoolean cancelled = new AtomicBoolean(false);
        /**
         * Advanced as a source is taken, so while an attempt runs it already points past that
         * attempt's source.
         */
        private int nextIndex;
        /**
         * The one attempt whose result may still be accepted. It is cleared when that attempt
         * resolves or the request settles, so late results from older attempts are discarded.
         */
        private Attempt currentAttempt;

        private WaterfallRequest(AdContext context, AdapterLoadCallback callback) {
            this.context = context;
            this.finalCallback = callback;
            // Reads getSlotConfig() directly, so a context without a slot config fails here with
            // an exception.
            this.sources = orderSources(context.getSlotConfig().getSources());
        }

        private void start() {
            dispatchTryNext();
        }

        /**
         * Routes every advance through the main executor, including advances triggered from
         * scheduler timeouts or adapter callbacks. As a result tryNext and adapter.loadAd run on
         * that executor.
         */
        private void dispatchTryNext() {
            try {
                executors.main().execute(new Runnable() {
                    @Override
                    public void run() {
                        tryNext();
                    }
                });
            } catch (Throwable throwable) {
                // A rejected schedule would otherwise leave the request hanging forever, so it
                // ends the request with error 99999 instead.
                failRequest(new AdError(
                        99999,
                        "failed to schedule adapter load on main thread",
                        AdStage.LOAD,
                        null,
                        null,
                        throwable.getMessage(),
                        context.getRequestId(),
                        context.getSessionId(),
                        throwable
                ));
            }
        }

        /** 以最终失败结束请求，并取消仍在进行的 attempt。 */
        private void failRequest(AdError error) {
            // Settles the request as failed only if nothing else settled it first.
            Attempt attempt;
            synchronized (lock) {
                if (done.get()) {
                    return;
                }
                done.set(true);
                // Clearing currentAttempt makes a late success from this attempt fail the identity
                // check in onSuccess, and the ad is then destroyed.
                attempt = currentAttempt;
                currentAttempt = null;
            }
            if (attempt != null) {
                // finish also cancels the attempt's pending timer, so no timeout fires after the
                // request failed.
                attempt.finish();
                cancelAttemptHandleAsync(attempt);
            }
            AdError traced = error.withTrace(context.getRequestId(), context.getSessionId());
            diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.WARN, "waterfall_failed")
                    .message(errorDetails(traced))
                    .requestId(context.getRequestId())
                    .sessionId(context.getSessionId())
                    .slotId(context.getSlotConfig().getSlotId())
                    .stage(AdStage.LOAD)
                    .build());
            finalCallback.onFailure(traced);
        }

        /**
         * Walks the sources until one attempt is actually started or the request is settled. Each
         * skipped source just continues the loop, still on the main executor.
         */
        private void tryNext() {
            // Re-checked on every pass so a cancel that lands between skips stops the walk.
            while (!done.get()) {
                AdSource nextSource = null;
                AdError terminalError = null;
                synchronized (lock) {
                    if (done.get()) {
                        return;
                    }
                    // All sources are used up. Example: A times out (20003), B reports no fill
                    // (10006), then C has no adapter (20002); the final error is C's 20002. If
                    // every source was disabled, no error was recorded and a generic 10006 is
                    // reported.
                    if (nextIndex >= sources.size()) {
                        done.set(true);
                        terminalError = errors.isEmpty()
                                ? new AdError(10006, "all sources failed", AdStage.LOAD)
                                : errors.get(errors.size() - 1);
                    } else {
                        // Post-increment takes this source and moves the cursor in one locked
                        // step.
                        nextSource = sources.get(nextIndex++);
                    }
                }
                if (terminalError != null) {
                    AdError traced = terminalError.withTrace(context.getRequestId(), context.getSessionId());
                    diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.WARN, "waterfall_exhausted")
                            .message(errorDetails(traced))
                            .requestId(context.getRequestId())
                            .sessionId(context.getSessionId())
                            .slotId(context.getSlotConfig().getSlotId())
                            .stage(AdStage.LOAD)
                            .build());
                    finalCallback.onFailure(traced);
                    return;
                }
                // Disabled sources add no error, so they never become the final error. They are
                // sorted last, so they are reached only after every enabled source.
                if (nextSource != null && !AdSource.isEnabledPriority(nextSource.getPriority())) {
                    skipDisabledSource(nextSource);
                    continue;
                }

                // Covers a null entry in the config as well as a blank adapter name. Both are
                // recorded as 20002 and skipped.
                if (nextSource == null || nextSource.getSource() == null || nextSource.getSource().trim().isEmpty()) {
                    AdError sourceError = new AdError(
                            20002,
                            "ad source is missing adapter name",
                            AdStage.LOAD
                    ).withTrace(context.getRequestId(), context.getSessionId());
                    synchronized (lock) {
                        errors.add(sourceError);
                    }
                    diagnostics.getTraceRecorder().event(context.getRequestId(), "adapter_skip", Collections.singletonMap("source", ""));
                    diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.WARN, "waterfall_source_skip")
                            .message(sourceError.getMessage())
                            .requestId(context.getRequestId())
                            .sessionId(context.getSessionId())
                            .slotId(context.getSlotConfig().getSlotId())
                            .stage(AdStage.LOAD)
                            .build());
                    continue;
                }
                final AdSource decisionSource = nextSource;

                ChannelAdapter adapter;
                try {
                    // An unknown adapter name, an adapter that is not ready, or one that does not
                    // support the slot's ad type is recorded as 20002 against that source and
                    // skipped.
                    adapter = AdapterRegistry.get(nextSource.getSource());
                    if (adapter == null || !adapter.isReady() || !adapter.isSupport(context.getSlotConfig().getAdType())) {
                        AdError sourceError = new AdError(
                                20002,
                                "adapter not ready or unsupported: " + nextSource.getSource(),
                                AdStage.LOAD
                        ).withSource(nextSource.getSource()).withTrace(context.getRequestId(), context.getSessionId());
                        synchronized (lock) {
                            errors.add(sourceError);
                        }
                        diagnostics.getTraceRecorder().event(context.getRequestId(), "adapter_skip", Collections.singletonMap("source", nextSource.getSource()));
                        diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.WARN, "waterfall_source_skip")
                                .message(sourceError.getMessage())
                                .requestId(context.getRequestId())
                                .sessionId(context.getSessionId())
                                .slotId(context.getSlotConfig().getSlotId())
                                .source(nextSource.getSource())
                                .stage(AdStage.LOAD)
                                .build());
                        continue;
                    }
                } catch (Throwable throwable) {
                    AdError sourceError = new AdError(
                            99999,
                            "adapter readiness check threw an exception",
                            AdStage.LOAD,
                            nextSource.getSource(),
                            null,
                            throwable.getMessage(),
                            context.getRequestId(),
                            context.getSessionId(),
                            throwable
                    );
                    synchronized (lock) {
                        errors.add(sourceError);
                    }
                    diagnostics.getTraceRecorder().event(context.getRequestId(), "adapter_skip", Collections.singletonMap("source", nextSource.getSource()));
                    diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.WARN, "waterfall_source_skip")
                            .message(sourceError.getMessage())
                            .requestId(context.getRequestId())
                            .sessionId(context.getSessionId())
                            .slotId(context.getSlotConfig().getSlotId())
                            .source(nextSource.getSource())
                            .stage(AdStage.LOAD)
                            .error(throwable)
                            .build());
                    continue;
                }

                // Returning here hands further progress to the attempt's callbacks or its timer,
                // which resume the walk through dispatchTryNext.
                startAttempt(adapter, decisionSource);
                return;
            }
        }

        /** 处理一次 attempt。 */
        private void startAttempt(ChannelAdapter adapter, final AdSource source) {
            // Registers the attempt before any timer or adapter call exists. If a cancel already
            // settled the request, the source is dropped without contacting the adapter.
            final Attempt attempt = new Attempt(source);
            synchronized (lock) {
                if (done.get()) {
                    return;
                }
                currentAttempt = attempt;
            }

            final long startTime = System.currentTimeMillis();
            // Only a positive value arms a timer, and 0 is logged as timeout control disabled.
            // Without a timer, the attempt waits on the adapter's callback or on cancel.
            final long timeoutMs = source.getTimeoutMs();
            diagnostics.getTraceRecorder().event(context.getRequestId(), "adapter_load_start", Collections.singletonMap("source", source.getSource()));
            diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.INFO, "waterfall_source_start")
                    .message("start waterfall source | priority=" + source.getPriority()
                            + " | timeoutMs=" + timeoutMs
                            + " | timeoutControl=" + (timeoutMs == 0L ? "disabled" : "enabled"))
                    .requestId(context.getRequestId())
                    .sessionId(context.getSessionId())
                    .slotId(context.getSlotConfig().getSlotId())
                    .source(source.getSource())
                    .stage(AdStage.LOAD)
                    .build());

            // The timer is armed before loadAd, so an adapter that never calls back still lets the
            // waterfall move on.
            if (timeoutMs > 0L) {
                try {
                    ScheduledFuture<?> future = executors.scheduler().schedule(new Runnable() {
                        @Override
                        public void run() {
                            onAttemptTimeout(attempt, timeoutMs);
                        }
                    }, timeoutMs, TimeUnit.MILLISECONDS);
                    // Attached after scheduling. If the attempt already finished in the meantime,
                    // attachTimeout cancels this future itself.
                    attempt.attachTimeout(future);
                } catch (Throwable throwable) {
                    // A timer that cannot be scheduled is treated as this source failing, and
                    // loadAd is never called for it.
                    onAttemptFailure(attempt, new AdError(
                            99999,
                            "failed to schedule adapter timeout",
                            AdStage.LOAD,
                            source.getSource(),
                            null,
                            throwable.getMessage(),
                            context.getRequestId(),
                            context.getSessionId(),
                            throwable
                    ));
                    return;
                }
            }

            try {
                // The adapter may call back on any thread, even synchronously inside loadAd. Each
                // path funnels through Attempt.finish so only the first outcome counts.
                AdapterLoadHandle handle = adapter.loadAd(context, source, new AdapterLoadCallback() {
                    @Override
                    public void onSuccess(AdapterAd ad) {
                        // A success without an ad is handled as a 99999 failure of this source.
                        if (ad == null) {
                            onAttemptFailure(attempt, new AdError(99999, "adapter returned null ad", AdStage.LOAD).withSource(source.getSource()));
                            return;
                        }
                        // A false result means a timeout, failure or cancel already claimed this
                        // attempt, so the ad is released rather than delivered.
                        if (!attempt.finish()) {
                            destroyQuietly(ad);
                            return;
                        }
                        boolean accepted;
                        synchronized (lock) {
                            // Winning finish is not enough, because failRequest or cancel may have
                            // settled the request and cleared currentAttempt. In that case the ad
                            // is destroyed.
                            accepted = !done.get() && currentAttempt == attempt;
                            if (accepted) {
                                currentAttempt = null;
                                done.set(true);
                            }
                        }
                        if (!accepted) {
                            destroyQuietly(ad);
                            return;
                        }
                        diagnostics.getTraceRecorder().event(context.getRequestId(), "adapter_load_success",
                                Collections.singletonMap("durationMs", String.valueOf(System.currentTimeMillis() - startTime)));
                        diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.INFO, "waterfall_source_success")
                                .message("waterfall source succeeded | load waterfall completed")
                                .requestId(context.getRequestId())
                                .sessionId(context.getSessionId())
                                .slotId(context.getSlotConfig().getSlotId())
                                .source(source.getSource())
                                .stage(AdStage.LOAD)
                                .durationMs(System.currentTimeMillis() - startTime)
                                .build());
                        // Delivered outside the lock after done is set, so no other path can also
                        // report a result.
                        finalCallback.onSuccess(ad);
                    }

                    @Override
                    public void onFailure(AdError error) {
                        // A null error is replaced so later code can read its code and source
                        // safely.
                        AdError safeError = error == null
                                ? new AdError(99999, "adapter returned null error", AdStage.LOAD)
                                : error;
                        onAttemptFailure(attempt, safeError);
                    }
                });
                // Attached after loadAd returns. If a cancel was requested earlier, attachHandle
                // cancels the handle at once.
                attempt.attachHandle(handle);
            } catch (Throwable throwable) {
                // loadAd throwing counts as this source failing with 99999, and the waterfall
                // moves to the next source.
                onAttemptFailure(attempt, new AdError(
                        99999,
                        "adapter load threw an exception",
                        AdStage.LOAD,
                        source.getSource(),
                        null,
                        throwable.getMessage(),
                        context.getRequestId(),
                        context.getSessionId(),
                        throwable
                ));
            }
        }

        /**
         * Claims the attempt, then checks under lock that it is still current before recording the
         * error. A stale attempt is dropped silently.
         */
        private void onAttemptFailure(Attempt attempt, AdError error) {
            if (!attempt.finish()) {
                return;
            }
            // Keeps the adapter's own source if it set one, and otherwise uses this attempt's
            // source name.
            AdError sourceError = error.withSource(error.getSource() == null ? attempt.source.getSource() : error.getSource())
                    .withTrace(context.getRequestId(), context.getSessionId());
            // Code 10006 is logged as a no-fill at INFO, and every other code as a failure at
            // WARN.
            boolean noFill = sourceError.getCode() == 10006;
            int enabledSourcesRemaining;
            synchronized (lock) {
                if (done.get() || currentAttempt != attempt) {
                    return;
                }
                currentAttempt = null;
                errors.add(sourceError);
                // Counts enabled sources after this one for the log. Example: with [A(1), B(2), C
                // disabled], A's failure sees nextIndex 1 and logs continue=true,
                // remainingSources=1.
                enabledSourcesRemaining = countEnabledSources(nextIndex);
            }
            diagnostics.getTraceRecorder().event(context.getRequestId(),
                    noFill ? "adapter_no_fill" : "adapter_load_failed",
                    Collections.singletonMap("source", attempt.source.getSource()));
            diagnostics.getLogger().log(new LogEvent.Builder(
                    noFill ? LogLevel.INFO : LogLevel.WARN,
                    noFill ? "waterfall_source_no_fill" : "waterfall_source_failed"
            )
                    .message(errorDetails(sourceError) + " | continue=" + (enabledSourcesRemaining > 0) + " | remainingSources=" + enabledSourcesRemaining)
                    .requestId(context.getRequestId())
                    .sessionId(context.getSessionId())
                    .slotId(context.getSlotConfig().getSlotId())
                    .source(attempt.source.getSource())
                    .stage(AdStage.LOAD)
                    .error(noFill ? null : error.getCause())
                    .build());
            dispatchTryNext();
        }

        /**
         * Runs on the scheduler thread when the timer fires. If finish returns false, the adapter
         * already answered or the attempt was cancelled.
         */
        private void onAttemptTimeout(Attempt attempt, long timeoutMs) {
            if (!attempt.finish()) {
                return;
            }
            AdError timeoutError = new AdError(
                    20003,
                    "adapter load timeout",
                    AdStage.LOAD
            ).withSource(attempt.source.getSource()).withTrace(context.getRequestId(), context.getSessionId());
            int enabledSourcesRemaining;
            synchronized (lock) {
                if (done.get() || currentAttempt != attempt) {
                    return;
                }
                currentAttempt = null;
                errors.add(timeoutError);
                enabledSourcesRemaining = countEnabledSources(nextIndex);
            }
            diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.WARN, "adapter_load_timeout")
                    .message(timeoutError.getMessage())
                    .requestId(context.getRequestId())
                    .sessionId(context.getSessionId())
                    .slotId(context.getSlotConfig().getSlotId())
                    .source(attempt.source.getSource())
                    .stage(AdStage.LOAD)
                    .durationMs(timeoutMs)
                    .build());
            diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.WARN, "waterfall_source_timeout")
                    .message(timeoutError.getMessage() + " | continue=" + (enabledSourcesRemaining > 0) + " | remainingSources=" + enabledSourcesRemaining)
                    .requestId(context.getRequestId())
                    .sessionId(context.getSessionId())
                    .slotId(context.getSlotConfig().getSlotId())
                    .source(attempt.source.getSource())
                    .stage(AdStage.LOAD)
                    .durationMs(timeoutMs)
                    .build());
            // The next source is dispatched before the adapter handle is cancelled, so a slow
            // cancel does not delay the waterfall. Any later callback from the timed-out adapter
            // loses at finish, and a late ad is destroyed.
            dispatchTryNext();
            cancelAttemptHandleAsync(attempt);
        }

        /**
         * Cancels the adapter handle on the io executor, away from the main thread. If scheduling
         * fails, it only logs, and any later result is still discarded by finish and the
         * currentAttempt check.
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

        /** 统计当前 fallback 仍可继续请求的 source 数量，禁用 source 不计入 fallback 可用性判断。 */
        private int countEnabledSources(int startIndex) {
            int count = 0;
            for (int index = Math.max(0, startIndex); index < sources.size(); index++) {
                AdSource source = sources.get(index);
                if (source != null && AdSource.isEnabledPriority(source.getPriority())) {
                    count++;
                }
            }
            return count;
        }

        /** 跳过 priority 被禁用的 source，并记录命中禁用状态的具体渠道。 */
        private void skipDisabledSource(AdSource source) {
            // A missing adapter name is traced and logged as an empty string.
            String sourceId = source == null || source.getSource() == null ? "" : source.getSource();
            diagnostics.getTraceRecorder().event(context.getRequestId(), "adapter_skip", Collections.singletonMap("source", sourceId));
            diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.INFO, "waterfall_source_skip")
                    .message("source disabled by priority; skip request | priority=" + source.getPriority())
                    .requestId(context.getRequestId())
                    .sessionId(context.getSessionId())
                    .slotId(context.getSlotConfig().getSlotId())
                    .source(sourceId)
                    .stage(AdStage.LOAD)
                    .build());
        }

        @Override
        public void cancel() {
            // The compare-and-set lets only the first cancel act, and only on a request not
            // already settled. The final callback is never invoked.
            if (!done.compareAndSet(false, true)) {
                return;
            }
            cancelled.set(true);
            Attempt attempt;
            synchronized (lock) {
                // Clearing currentAttempt here makes startAttempt and the adapter callbacks see a
                // settled request and discard their work.
                attempt = currentAttempt;
                currentAttempt = null;
            }
            if (attempt != null) {
                attempt.finish();
                cancelAttemptHandleAsync(attempt);
            }
            diagnostics.getTraceRecorder().event(context.getRequestId(), "waterfall_cancelled");
        }

        /** 判断当前对象是否已取消。 */
        @Override
        public boolean isCancelled() {
            // True only when cancel won against every other settling path.
            return cancelled.get();
        }

        /** 判断当前对象是否已完成。 */
        @Override
        public boolean isDone() {
            // True after any outcome, including cancel.
            return done.get();
        }
    }

    /**
     * 单个 source 的一次 attempt。
     */
    public static final class Attempt {
        /**
         * The source this attempt loads, used for error attribution and log fields.
         */
        private final AdSource source;
        /**
         * The single winner flag for the attempt's outcome: success, failure, timeout or cancel.
         */
        private final AtomicBoolean finished = new AtomicBoolean(false);
        /**
         * Records a cancel that arrived before the adapter handle was attached, so attachHandle
         * can apply it later.
         */
        private final AtomicBoolean cancelRequested = new AtomicBoolean(false);
        private final AtomicReference<AdapterLoadHandle> handle = new AtomicReference<AdapterLoadHandle>();
        /**
         * The pending timer, removed and cancelled by finish.
         */
        private final AtomicReference<ScheduledFuture<?>> timeout = new AtomicReference<ScheduledFuture<?>>();

        private Attempt(AdSource source) {
            this.source = source;
        }

        /**
         * A null handle from the adapter is replaced with COMPLETED. It sets the handle and then
         * reads the flag, while cancelHandle sets the flag and then reads the handle. At least one
         * side therefore sees the other, so adapterHandle.cancel can run twice.
         */
        private void attachHandle(AdapterLoadHandle loadHandle) {
            AdapterLoadHandle actual = loadHandle == null ? AdapterLoadHandle.COMPLETED : loadHandle;
            handle.set(actual);
            if (cancelRequested.get()) {
                cancelHandle();
            }
        }

        /**
         * Mirrors attachHandle. If finish ran before the future was stored, finish found nothing
         * to cancel, so the future is cancelled here instead.
         */
        private void attachTimeout(ScheduledFuture<?> future) {
            timeout.set(future);
            if (finished.get()) {
                future.cancel(false);
            }
        }

        /**
         * Exceptions from the adapter's cancel are swallowed so cancellation never breaks the io
         * task.
         */
        private void cancelHandle() {
            cancelRequested.set(true);
            AdapterLoadHandle adapterHandle = handle.get();
            if (adapterHandle != null) {
                try {
                    adapterHandle.cancel();
                } catch (Throwable ignored) {
                }
            }
        }

        /**
         * Returns true only to the first caller. It cancels the timer without interrupting, so a
         * timeout already running will see false and stop.
         */
        private boolean finish() {
            if (!finished.compareAndSet(false, true)) {
                return false;
            }
            ScheduledFuture<?> future = timeout.getAndSet(null);
            if (future != null) {
                future.cancel(false);
            }
            return true;
        }
    }

    /**
     * 按 priority 排序时临时保留原配置位置，保证相同 priority 保持原有顺序。
     */
    public static final class IndexedSource {
        private final AdSource source;
        /**
         * The configured position, used only to break priority ties in orderSources.
         */
        private final int order;

        private IndexedSource(AdSource source, int order) {
            this.source = source;
            this.order = order;
        }
    }
}
