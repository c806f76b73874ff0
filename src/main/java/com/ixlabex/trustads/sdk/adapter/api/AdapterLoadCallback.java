/*
 * Receives the outcome of a load, either the loaded AdapterAd or an AdError.
 */
package com.ixlabex.trustads.sdk.adapter.api;

import com.ixlabex.trustads.sdk.api.AdError;

public interface AdapterLoadCallback {
    void onSuccess(AdapterAd ad);

    void onFailure(AdError error);
}
