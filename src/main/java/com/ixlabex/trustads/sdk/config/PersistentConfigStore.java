/*
 * Stores the remote config as one JSON string under a single key of a KeyValueStore. It encodes on
 * write, and on every read it fetches from the store and decodes again, keeping no copy in memory.
 */
package com.ixlabex.trustads.sdk.config;

import com.ixlabex.trustads.sdk.storage.KeyValueStore;

public final class PersistentConfigStore implements ConfigStore {
    private static final String DEFAULT_KEY = "adsdk_remote_config";

    private final ConfigJsonCodec codec;
    private final String key;
    private final KeyValueStore keyValueStore;

    public PersistentConfigStore(KeyValueStore keyValueStore) {
        this(keyValueStore, DEFAULT_KEY, new ConfigJsonCodec());
    }

    public PersistentConfigStore(KeyValueStore keyValueStore, String key, ConfigJsonCodec codec) {
        this.keyValueStore = keyValueStore;
        // A null key or codec falls back to the defaults; the store itself has no fallback.
        this.key = key == null ? DEFAULT_KEY : key;
        this.codec = codec == null ? new ConfigJsonCodec() : codec;
    }

    @Override
    public SdkRemoteConfig read() {
        return codec.decode(keyValueStore.getString(key));
    }

    @Override
    public void write(SdkRemoteConfig config) {
        String json = codec.encode(config);
        // If encode returns null, the stored value is left as it was.
        if (json != null) {
            keyValueStore.putString(key, json);
        }
    }
}
