/*
 * Fetch contract for remote config whose result arrives through a callback.
 */
package com.ixlabex.trustads.sdk.config;

import android.content.Context;

public interface RemoteConfigFetcher {
    void fetch(Context context, ConfigFetchCallback callback);

    /**
     * By default the current version is dropped and the plain fetch runs.
     */
    default void fetch(Context context, String currentVersion, ConfigFetchCallback callback) {
        fetch(context, callback);
    }
}
