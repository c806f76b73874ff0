/*
 * Success-or-failure callback passed to AdSdk.init.
 */
package com.ixlabex.trustads.sdk.api;

public interface InitListener {
    void onSuccess();

    void onFailed(AdError error);
}
