/*
 * Reports the outcome of a config refresh: a new snapshot or an error.
 */
package com.ixlabex.trustads.sdk.api;

public interface ConfigRefreshListener {
    void onConfigRefreshed(AdConfigSnapshot snapshot);

    void onConfigRefreshFailed(AdError error);
}
