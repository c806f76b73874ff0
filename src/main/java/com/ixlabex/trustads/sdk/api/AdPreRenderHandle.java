/*
 * Handle exposing a pre-render's trace id, its done and destroyed states, and destruction.
 */
package com.ixlabex.trustads.sdk.api;

import androidx.annotation.NonNull;

public interface AdPreRenderHandle {
    @NonNull
    String getTraceId();

    boolean isDone();

    boolean isDestroyed();

    void destroy();
}
