/*
 * Receives display events for an ad: show, click, close, error and exposure. The video and reward
 * events are optional and do nothing by default.
 */
package com.ixlabex.trustads.sdk.adapter.api;

import com.ixlabex.trustads.sdk.api.AdError;
import com.ixlabex.trustads.sdk.api.RewardInfo;

public interface AdapterShowCallback {
    void onShow();

    void onClick();

    void onClose();

    void onError(AdError error);

    void onExpose();

    default void onVideoPlay() {
    }

    default void onVideoComplete() {
    }

    default void onVideoClose() {
    }

    default void onReward(RewardInfo rewardInfo) {
    }
}
