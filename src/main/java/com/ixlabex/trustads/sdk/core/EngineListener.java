package com.ixlabex.trustads.sdk.core;

import com.ixlabex.trustads.sdk.adapter.api.AdapterAd;
import com.ixlabex.trustads.sdk.adapter.api.AdapterLoadCallback;
import com.ixlabex.trustads.sdk.api.AdError;

/**
 * Final outcome of a waterfall or bidding load. The engines report through AdapterLoadCallback,
 * which this maps onto onAdLoaded and onAdLoadFailed.
 */
interface EngineListener extends AdapterLoadCallback {
    void onAdLoaded(AdapterAd result);

    void onAdLoadFailed(AdError error);

    @Override
    default void onSuccess(AdapterAd ad) {
        onAdLoaded(ad);
    }

    @Override
    default void onFailure(AdError error) {
        onAdLoadFailed(error);
    }
}
