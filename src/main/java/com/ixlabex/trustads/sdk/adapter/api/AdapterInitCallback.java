/*
 * Receives the outcome of a channel adapter's initialization, as success or an AdError.
 */
package com.ixlabex.trustads.sdk.adapter.api;

import com.ixlabex.trustads.sdk.api.AdError;

public interface AdapterInitCallback {
    void onSuccess();

    void onFailure(AdError error);
}
