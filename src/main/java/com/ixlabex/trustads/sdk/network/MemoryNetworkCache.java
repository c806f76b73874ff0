/*
 * Keeps responses in memory in an access-ordered LinkedHashMap capped at maxEntries. After each
 * insert, the least recently read or written entry is dropped once the size exceeds the cap. Every
 * method synchronizes on the instance. get returns entries of any age; callers check freshness
 * with NetworkCacheEntry.isFresh.
 */
package com.ixlabex.trustads.sdk.network;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 简单的内存 LRU 缓存实现。
 */
public final class MemoryNetworkCache implements NetworkCache {

    private final int maxEntries;
    private final LinkedHashMap<String, NetworkCacheEntry> data;

    public MemoryNetworkCache(int maxEntries) {
        // A cap of 0 or below becomes 1.
        int cap = Math.max(1, maxEntries);
        this.maxEntries = cap;
        // The true third argument orders entries by access, so a get also counts as a use.
        this.data = new LinkedHashMap<String, NetworkCacheEntry>(16, 0.75f, true) {
            @Override
            public boolean removeEldestEntry(Map.Entry<String, NetworkCacheEntry> eldest) {
                return size() > MemoryNetworkCache.this.maxEntries;
            }
        };
    }

    @Override
    public synchronized NetworkCacheEntry get(String key) {
        return data.get(key);
    }

    @Override
    public synchronized void put(String key, NetworkResponse response, long ttlMs) {
        // Null keys, null responses and non-positive TTLs are skipped silently; a put with a TTL
        // of 0 leaves any existing entry in place.
        if (key == null || response == null || ttlMs <= 0) return;
        data.put(key, new NetworkCacheEntry(response, System.currentTimeMillis(), ttlMs));
    }

    @Override
    public synchronized void remove(String key) {
        data.remove(key);
    }

    @Override
    public synchronized void clear() {
        data.clear();
    }
}
