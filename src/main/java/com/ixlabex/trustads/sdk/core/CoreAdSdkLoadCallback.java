/*
 * Passes an adapter's load result back into the SDK core. A failure goes straight to the core's
 * load-failure handling, tagged with the operation's request and session ids. A success is first
 * handed to the main executor, and the core finishes the load there. The five fields are set once
 * at construction and passed unchanged to whichever finish method runs.
 */
package com.ixlabex.trustads.sdk.core;

import android.app.Activity;

import com.ixlabex.trustads.sdk.adapter.api.AdapterAd;
import com.ixlabex.trustads.sdk.adapter.api.AdapterLoadCallback;
import com.ixlabex.trustads.sdk.api.AdError;
import com.ixlabex.trustads.sdk.api.AdLoadListener;
import com.ixlabex.trustads.sdk.api.AdRequest;
import com.ixlabex.trustads.sdk.api.AdStage;

class CoreAdSdkLoadCallback implements AdapterLoadCallback {
    final CoreAdSdk sdk;
    final Activity activity;
    final AdRequest request;
    final AdLoadListener listener;
    final CoreAdLoadHandle operation;

    public CoreAdSdkLoadCallback(CoreAdSdk sdk, Activity activity, AdRequest request, AdLoadListener listener, CoreAdLoadHandle operation) {
        this.sdk = sdk;
        this.activity = activity;
        this.request = request;
        this.listener = listener;
        this.operation = operation;
    }

    @Override
    public void onFailure(AdError error) {
        // A null error from the adapter is replaced with a generic LOAD-stage error, so the trace
        // and failure steps that follow always have an error object to work on.
        AdError resolvedError = error == null
                ? new AdError(99999, "waterfall returned null error", AdStage.LOAD)
                : error;
        this.sdk.finishLoadFailure(
                this.activity,
                this.operation,
                this.listener,
                resolvedError.withTrace(this.operation.getRequestId(), this.operation.getSessionId()),
                false
        );
    }

    @Override
    public void onSuccess(AdapterAd ad) {
        try {
            // Success goes through the main executor. With DefaultSdkExecutors this runs inline
            // when already on the main thread and otherwise posts to the main looper.
            sdk.executors.main().execute(new Runnable() {
                @Override
                public void run() {
                    sdk.finishLoadSuccess(activity, request, listener, operation, ad);
                }
            });
        } catch (Throwable throwable) {
            // If scheduling throws, the loaded ad never reaches finishLoadSuccess, so it is
            // destroyed here. The load is then reported as failed, with the throwable and its
            // message attached to the error.
            CoreAdSdk.destroyQuietly(ad);
            this.sdk.finishLoadFailure(
                    this.activity,
                    this.operation,
                    this.listener,
                    new AdError(
                            99999,
                            "failed to schedule ad load success",
                            AdStage.LOAD,
                            null,
                            null,
                            throwable.getMessage(),
                            this.operation.getRequestId(),
                            this.operation.getSessionId(),
                            throwable
                    ),
                    false
            );
        }
    }
}
