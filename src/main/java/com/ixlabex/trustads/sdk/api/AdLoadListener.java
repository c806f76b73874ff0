package com.ixlabex.trustads.sdk.api;

import androidx.annotation.NonNull;

/**
 * 广告拉取结果回调。
 *
 * English (for translation/documentation):
 * Callback for ad pulling/loading.
 */
public interface AdLoadListener<T extends Ad> {
    /**
     * The ad arrives typed as the listener's own Ad subtype, with the load time in milliseconds.
     */
    void onAdLoaded(@NonNull T ad, long loadCostMs);

    void onAdLoadFailed(@NonNull AdError error);
}
