/*
 * A callback that delivers either the ZXID string or an AdError, one per outcome.
 */
package com.ixlabex.trustads.sdk.api;

/** ZXID callback. */
public interface ZxIdListener {
    void onSuccess(String zxId);

    void onFailed(AdError error);
}
