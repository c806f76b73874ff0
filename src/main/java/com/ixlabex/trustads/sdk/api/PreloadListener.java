/*
 * Reports a preloaded slot by its id, or the error that stopped preloading.
 */
package com.ixlabex.trustads.sdk.api;

public interface PreloadListener {
    void onPreloaded(String slotId);

    void onPreloadFailed(AdError error);
}
