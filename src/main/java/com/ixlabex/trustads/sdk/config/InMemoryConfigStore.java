/*
 * Keeps the current remote config only in memory through an AtomicReference; read returns null
 * until the first write, and each write replaces the previous value.
 */
package com.ixlabex.trustads.sdk.config;

import java.util.concurrent.atomic.AtomicReference;

public final class InMemoryConfigStore implements ConfigStore {
    private final AtomicReference<SdkRemoteConfig> config = new AtomicReference<SdkRemoteConfig>();

    @Override
    public SdkRemoteConfig read() {
        return config.get();
    }

    @Override
    public void write(SdkRemoteConfig config) {
        this.config.set(config);
    }
}
