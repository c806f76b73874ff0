/*
 * Display lifecycle callbacks. The five core events must be implemented; the video and reward
 * hooks default to doing nothing.
 */
package com.ixlabex.trustads.sdk.api;

public interface AdShowListener {
    void onAdShow();

    void onAdShowFailed(AdError error);

    void onAdExpose();

    void onAdClicked();

    void onAdClosed();

    default void onVideoPlay() {
    }

    default void onVideoComplete() {
    }

    default void onVideoClose() {
    }

    default void onAdRewardVerify(RewardInfo rewardInfo) {
    }
}
