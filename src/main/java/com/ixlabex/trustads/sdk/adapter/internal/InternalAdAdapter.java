/*
 * Loads ads from one backend endpoint. initialize stores the application Context and sets the
 * ready flag. Each loadAd then encodes the request through InternalAdProtocol, posts it as JSON
 * with the source's timeout, and turns the parsed reply into an InternalAdapterAd. Every result of
 * a load goes through a CancellableLoadHandle, so the callback runs at most once and never after
 * cancel. Failures at any step become a LOAD-stage AdError with the channel and the request and
 * session ids. destroy clears readiness, so later loads fail at once until initialize runs again.
 */
package com.ixlabex.trustads.sdk.adapter.internal;

import android.content.Context;

import com.ixlabex.trustads.sdk.adapter.api.AdContext;
import com.ixlabex.trustads.sdk.adapter.api.AdapterInitCallback;
import com.ixlabex.trustads.sdk.adapter.api.AdapterLoadCallback;
import com.ixlabex.trustads.sdk.adapter.api.AdapterLoadHandle;
import com.ixlabex.trustads.sdk.adapter.api.ChannelAdapter;
import com.ixlabex.trustads.sdk.adapter.api.ChannelInitConfig;
import com.ixlabex.trustads.sdk.api.AdError;
import com.ixlabex.trustads.sdk.api.AdSource;
import com.ixlabex.trustads.sdk.api.AdStage;
import com.ixlabex.trustads.sdk.api.AdType;
import com.ixlabex.trustads.sdk.network.NetworkCallback;
import com.ixlabex.trustads.sdk.network.NetworkClient;
import com.ixlabex.trustads.sdk.network.NetworkResponse;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Adapter for the first-party backend ad contract.
 */
public final class InternalAdAdapter implements ChannelAdapter {
    /**
     * Holds the trimmed endpoint; the constructor guarantees it is not blank.
     */
    private final String endpointUrl;
    private final NetworkClient networkClient;
    /**
     * volatile so that loadAd and isReady on other threads see the value written by initialize or
     * destroy.
     */
    private volatile boolean ready;
    private Context appContext;

    /**
     * Creates the backend-protocol adapter.
     *
     * @param endpointUrl backend ad endpoint
     * @param networkClient HTTP client used for ad requests
     */
    public InternalAdAdapter(String endpointUrl, NetworkClient networkClient) {
        // Rejects null, empty and whitespace-only endpoints. A null NetworkClient is accepted here
        // but makes initialize report failure.
        if (endpointUrl == null || endpointUrl.trim().isEmpty()) {
            throw new IllegalArgumentException("internal ad endpoint is required");
        }
        this.endpointUrl = endpointUrl.trim();
        this.networkClient = networkClient;
    }

    @Override
    public String getChannel() {
        return "INTERNAL";
    }

    @Override
    public void initialize(Context context, ChannelInitConfig config, AdapterInitCallback callback) {
        // Stores the application Context instead of the one passed in; a null context leaves the
        // adapter not ready.
        appContext = context == null ? null : context.getApplicationContext();
        // Readiness needs both a Context and a client. The callback runs synchronously on the
        // calling thread in either case.
        ready = appContext != null && networkClient != null;
        if (ready) {
            callback.onSuccess();
        } else {
            callback.onFailure(new AdError(20002,
                    "internal adapter requires Context and NetworkClient",
                    AdStage.INIT)
                    .withSource(getChannel()));
        }
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public boolean isSupport(AdType adType) {
        return adType == AdType.SPLASH
                || adType == AdType.BANNER
                || adType == AdType.VIDEO
                || adType == AdType.IMAGE_TEXT
                || adType == AdType.INTERSTITIAL
                || adType == AdType.FEED
                || adType == AdType.REWARD_VIDEO;
    }

    @Override
    public AdapterLoadHandle loadAd(
            final AdContext context,
            final AdSource source,
            final AdapterLoadCallback callback
    ) {
        final CancellableLoadHandle handle = new CancellableLoadHandle();
        // The handle is completed before the failure is reported, so isDone is true on return. The
        // failure is reported only when a callback exists to receive it.
        if (!ready || context == null || source == null || callback == null) {
            handle.tryComplete();
            if (callback != null) {
                callback.onFailure(error(context,
                        source,
                        10001,
                        "invalid internal ad request",
                        null,
                        null));
            }
            return handle;
        }
        final String body;
        try {
            // Encoding errors, such as missing device ids or a blank required field, arrive with
            // their own codes and are reported without any network call.
            body = InternalAdProtocol.encodeRequest(context, source);
        } catch (InternalAdProtocol.ProtocolException error) {
            handle.tryComplete();
            callback.onFailure(error(context,
                    source,
                    error.getSdkCode(),
                    error.getMessage(),
                    error.getBackendCode(),
                    error));
            return handle;
        }
        try {
            // No extra headers are sent, and the timeout is taken from each source.
            networkClient.postJson(endpointUrl, Collections.<String, String>emptyMap(),
                    body, source.getTimeoutMs(), new NetworkCallback() {
                        @Override
                        public void onSuccess(NetworkResponse response) {
                            // tryComplete returns false after cancel or after another path has
                            // completed, so a late reply is dropped without calling back.
                            if (!handle.tryComplete()) {
                                return;
                            }
                            try {
                                // Parsing runs only after completion has been claimed, so a parse
                                // failure still reaches the callback exactly once, as onFailure.
                                InternalAdPayload payload =
                                        InternalAdProtocol.parseResponse(response);
                                callback.onSuccess(new InternalAdapterAd(
                                        appContext,
                                        source,
                                        context.getSlotConfig().getAdType(),
                                        payload,
                                        context.getAdRequest()));
                            } catch (InternalAdProtocol.ProtocolException error) {
                                callback.onFailure(error(context, source,
                                        error.getSdkCode(),
                                        error.getMessage(),
                                        error.getBackendCode(),
                                        error));
                            }
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            if (!handle.tryComplete()) {
                                return;
                            }
                            callback.onFailure(error(context, source,
                                    99999,
                                    "internal ad request failed",
                                    null,
                                    error));
                        }
                    });
        } catch (Throwable error) {
            // Covers postJson throwing synchronously. The guard skips reporting if the network
            // callback already completed the handle before the throw.
            if (handle.tryComplete()) {
                callback.onFailure(error(context,
                        source,
                        99999,
                        "internal ad request failed",
                        null,
                        error));
            }
        }
        return handle;
    }

    @Override
    public void destroy() {
        ready = false;
        appContext = null;
    }

    /**
     * Cancellation handle that guarantees at most one callback completes.
     */
    public static final class CancellableLoadHandle implements AdapterLoadHandle {

        /**
         * cancelled is set only by a cancel that wins done first, so a load that has completed can
         * never later report isCancelled.
         */
        private final AtomicBoolean cancelled = new AtomicBoolean(false);
        private final AtomicBoolean done = new AtomicBoolean(false);

        private CancellableLoadHandle() {
        }

        /**
         * Succeeds exactly once per handle. It fails after cancel because cancel also sets done.
         * Example: cancel, then a network success; compareAndSet finds done already true and
         * returns false.
         */
        private boolean tryComplete() {
            return !cancelled.get() && done.compareAndSet(false, true);
        }

        @Override
        public void cancel() {
            // Calling cancel after completion does nothing, and isCancelled stays false.
            if (done.compareAndSet(false, true)) {
                cancelled.set(true);
            }
        }

        @Override
        public boolean isCancelled() {
            return cancelled.get();
        }

        @Override
        public boolean isDone() {
            return done.get();
        }
    }

    /**
     * The detail field is the cause's message. The request and session ids are null when the
     * context itself was null, as on the invalid-request path.
     */
    private AdError error(
            AdContext context,
            AdSource source,
            int sdkCode,
            String message,
            Integer backendCode,
            Throwable cause
    ) {
        return new AdError(sdkCode,
                message,
                AdStage.LOAD,
                getChannel(),
                backendCode,
                cause == null ? null : cause.getMessage(),
                context == null ? null : context.getRequestId(),
                context == null ? null : context.getSessionId(),
                cause);
    }
}
