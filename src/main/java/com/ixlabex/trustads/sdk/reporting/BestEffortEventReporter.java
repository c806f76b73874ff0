/*
 * Sends each ad event once, fire and forget, with no queue: success and failure callbacks are
 * ignored, so a lost request is never retried. Because nothing is held, flush and start do nothing
 * and pendingCount is always zero; shutdown only stops later report calls from sending.
 */
package com.ixlabex.trustads.sdk.reporting;

import com.ixlabex.trustads.sdk.api.AdEvent;
import com.ixlabex.trustads.sdk.network.NetworkCallback;
import com.ixlabex.trustads.sdk.network.NetworkClient;
import com.ixlabex.trustads.sdk.network.NetworkResponse;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

public final class BestEffortEventReporter implements EventReporter {
    private final String endpointUrl;
    private final NetworkClient networkClient;
    /**
     * Set once by shutdown and checked at the top of report; requests already handed to the
     * network client are not cancelled.
     */
    private final AtomicBoolean shutdown = new AtomicBoolean();

    public BestEffortEventReporter(String endpointUrl, NetworkClient networkClient) {
        if (endpointUrl == null || endpointUrl.trim().isEmpty()) {
            throw new IllegalArgumentException("endpointUrl is required");
        }
        if (networkClient == null) {
            throw new IllegalArgumentException("networkClient is required");
        }
        this.endpointUrl = endpointUrl;
        this.networkClient = networkClient;
    }

    @Override
    public void flush() {
    }

    @Override
    public int pendingCount() {
        return 0;
    }

    @Override
    public void report(AdReportContext context, AdEvent event) {
        if (shutdown.get()) return;
        // Record creation sits outside the try, so the IllegalArgumentException for a null context
        // or event reaches the caller; only the post and its callbacks are silenced.
        final AdReportRecord record = AdReportRecord.create(context, event);
        try {
            networkClient.postJson(
                    endpointUrl,
                    Collections.emptyMap(),
                    record.toJson(),
                    3000L,
                    new NetworkCallback() {
                        @Override
                        public void onFailure(Throwable error) {
                            // Best effort: a tracking failure must never propagate into the ad host.
                        }

                        @Override
                        public void onSuccess(NetworkResponse response) {
                        }
                    });
        } catch (Throwable ignored) {
            // Transport errors are ignored; reporting is best effort.
        }
    }

    @Override
    public void shutdown() {
        shutdown.set(true);
    }

    @Override
    public void start() {
    }
}
