/*
 * Receives the open id string from AdSdk.getOpenID, or the error.
 */
package com.ixlabex.trustads.sdk.api;

public interface OpenIdListener {
    void onSuccess(String openId);

    void onFailed(AdError error);
}
