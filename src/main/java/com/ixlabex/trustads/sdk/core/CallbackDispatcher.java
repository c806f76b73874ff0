/*
 * Delivers SDK events to the host's load and show listeners. Each public method wraps its listener
 * call, usually with a trace event first, into a Runnable that dispatch posts to the main
 * executor. If posting fails, the Runnable runs on the calling thread instead. Every listener call
 * and trace runs through SafeCall with the event's AdStage. Errors for failure callbacks are
 * anonymized with SourceAnonymizer.forHost before anything is queued.
 */
package com.ixlabex.trustads.sdk.core;

import com.ixlabex.trustads.sdk.api.Ad;
import com.ixlabex.trustads.sdk.api.AdError;
import com.ixlabex.trustads.sdk.api.AdLoadListener;
import com.ixlabex.trustads.sdk.api.AdShowListener;
import com.ixlabex.trustads.sdk.api.AdStage;
import com.ixlabex.trustads.sdk.api.RewardInfo;
import com.ixlabex.trustads.sdk.api.SourceAnonymizer;
import com.ixlabex.trustads.sdk.diagnostics.Diagnostics;
import com.ixlabex.trustads.sdk.diagnostics.SafeCall;

import java.util.concurrent.atomic.AtomicBoolean;

/** 在主线程分发 app 可见回调，每个回调最多执行一次。 */
public final class CallbackDispatcher {
    private final Diagnostics diagnostics;
    private final SdkExecutors executors;

    public CallbackDispatcher(SdkExecutors executors, Diagnostics diagnostics) {
        this.executors = executors;
        this.diagnostics = diagnostics;
    }

    private void dispatch(AdStage stage, Runnable callback) {
        // The flag belongs to a single dispatch call. If the executor runs the Runnable and then
        // throws, the fallback run below finds the flag set and does nothing.
        final AtomicBoolean dispatched = new AtomicBoolean();
        Runnable once = new Runnable() {
            public void run() {
                if (dispatched.compareAndSet(false, true)) {
                    SafeCall.run(diagnostics, stage, callback);
                }
            }
        };
        try {
            executors.main().execute(once);
        } catch (Throwable ignored) {
            // 提交到主线程失败时在当前线程同步执行。
            once.run();
        }
    }

    /**
     * The trace runs in its own SafeCall, separate from the listener call that follows it, under
     * the same stage.
     */
    private void trace(AdStage stage, String requestId, String event) {
        SafeCall.run(diagnostics, stage,
                () -> diagnostics.getTraceRecorder().event(requestId, event));
    }

    /**
     * Each show-side method records a trace named app_callback_<event> under the request id, then
     * calls the matching listener method under the same stage.
     */
    public void click(final AdShowListener listener, final String requestId) {
        dispatch(AdStage.CLICK, () -> {
            trace(AdStage.CLICK, requestId, "app_callback_click");
            SafeCall.run(diagnostics, AdStage.CLICK, listener::onAdClicked);
        });
    }

    public void close(final AdShowListener listener, final String requestId) {
        dispatch(AdStage.CLOSE, () -> {
            trace(AdStage.CLOSE, requestId, "app_callback_close");
            SafeCall.run(diagnostics, AdStage.CLOSE, listener::onAdClosed);
        });
    }

    public void expose(final AdShowListener listener, final String requestId) {
        dispatch(AdStage.EXPOSE, () -> {
            trace(AdStage.EXPOSE, requestId, "app_callback_expose");
            SafeCall.run(diagnostics, AdStage.EXPOSE, listener::onAdExpose);
        });
    }

    /**
     * The trace takes its request id from the anonymized error, which is null when the anonymized
     * error is null.
     */
    public void loadFailure(final AdLoadListener<Ad> listener, final AdError error) {
        // 入队前先对错误做脱敏。
        final AdError anonymizedError = SourceAnonymizer.forHost(error);
        dispatch(AdStage.LOAD, () -> {
            trace(AdStage.LOAD,
                    anonymizedError == null ? null : anonymizedError.getRequestId(),
                    "app_callback_load_failed");
            SafeCall.run(diagnostics, AdStage.LOAD,
                    () -> listener.onAdLoadFailed(anonymizedError));
        });
    }

    /**
     * The bid price is read from the ad when the Runnable runs, not when loadSuccess is called,
     * and is passed to onAdLoaded together with the ad.
     */
    public void loadSuccess(final AdLoadListener<Ad> listener, final Ad ad) {
        dispatch(AdStage.LOAD, () -> {
            trace(AdStage.LOAD, ad.getRequestId(), "app_callback_load_success");
            final long fen = ad.getBidPriceFen();
            SafeCall.run(diagnostics, AdStage.LOAD,
                    () -> listener.onAdLoaded(ad, fen));
        });
    }

    /**
     * Reward verification is tagged with the EXPOSE stage for both the trace and the listener
     * call.
     */
    public void reward(final AdShowListener listener,
                       final String requestId,
                       final RewardInfo info) {
        dispatch(AdStage.EXPOSE, () -> {
            trace(AdStage.EXPOSE, requestId, "app_callback_reward");
            SafeCall.run(diagnostics, AdStage.EXPOSE,
                    () -> listener.onAdRewardVerify(info));
        });
    }

    public void show(final AdShowListener listener, final String requestId) {
        dispatch(AdStage.SHOW, () -> {
            trace(AdStage.SHOW, requestId, "app_callback_show");
            SafeCall.run(diagnostics, AdStage.SHOW, listener::onAdShow);
        });
    }

    /**
     * Unlike loadFailure, the trace uses the request id passed in rather than one taken from the
     * error.
     */
    public void showFailure(final AdShowListener listener,
                            final String requestId,
                            final AdError error) {
        final AdError anonymizedError = SourceAnonymizer.forHost(error);
        dispatch(AdStage.SHOW, () -> {
            trace(AdStage.SHOW, requestId, "app_callback_show_failed");
            SafeCall.run(diagnostics, AdStage.SHOW,
                    () -> listener.onAdShowFailed(anonymizedError));
        });
    }

    /**
     * The video callbacks only invoke the listener, with no trace event; close is tagged CLOSE,
     * while play and complete are tagged SHOW.
     */
    public void videoClose(final AdShowListener listener, final String requestId) {
        dispatch(AdStage.CLOSE,
                () -> SafeCall.run(diagnostics, AdStage.CLOSE, listener::onVideoClose));
    }

    public void videoComplete(final AdShowListener listener, final String requestId) {
        dispatch(AdStage.SHOW,
                () -> SafeCall.run(diagnostics, AdStage.SHOW, listener::onVideoComplete));
    }

    public void videoPlay(final AdShowListener listener, final String requestId) {
        dispatch(AdStage.SHOW,
                () -> SafeCall.run(diagnostics, AdStage.SHOW, listener::onVideoPlay));
    }
}
