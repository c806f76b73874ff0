package com.ixlabex.trustads.sdk.config;

/** Asynchronous config pull result. */
public interface ConfigFetchCallback {
    void onSuccess(SdkRemoteConfig config);
    /**
     * The failure path accepts any Throwable, not only ConfigException.
     */
    void onFailure(Throwable error);
}
