/*
 * Keeps entries in an instance-synchronized in-memory map that is lost with the instance.
 */
package com.ixlabex.trustads.sdk.storage;

import java.util.HashMap;
import java.util.Map;

/**
 * 内存键值存储。
 */
public final class MemoryKeyValueStore implements KeyValueStore {
    private final Map<String, String> data = new HashMap<>();

    @Override
    public synchronized String getString(String key) {
        return data.get(key);
    }

    @Override
    public synchronized void putString(String key, String value) {
        // Unlike the other stores, a null value is stored instead of removing the key, so contains
        // stays true while getString returns null.
        data.put(key, value);
    }

    @Override
    public synchronized void remove(String key) {
        data.remove(key);
    }

    @Override
    public synchronized boolean contains(String key) {
        return data.containsKey(key);
    }
}
