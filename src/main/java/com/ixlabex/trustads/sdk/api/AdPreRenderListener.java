/*
 * Receives a pre-render's outcome: a ready handle on success, or an AdError on failure.
 */
package com.ixlabex.trustads.sdk.api;

import androidx.annotation.NonNull;

public interface AdPreRenderListener {
    /**
     * 预渲染已进入“可继续展示”的就绪态。
     */
    void onPreRenderReady(@NonNull AdPreRenderHandle handle);

    /**
     * 预渲染失败。
     */
    void onPreRenderFailed(@NonNull AdError error);
}
