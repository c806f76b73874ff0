/*
 * Holds one cached response with its save time and TTL; isFresh measures elapsed time against that
 * TTL.
 */
package com.ixlabex.trustads.sdk.network;

/**
 * 缓存条目。
 */
public final class NetworkCacheEntry {

    private final NetworkResponse response;
    private final long savedAtMs;
    private final long ttlMs;

    public NetworkCacheEntry(NetworkResponse response, long savedAtMs, long ttlMs) {
        this.response = response;
        this.savedAtMs = savedAtMs;
        this.ttlMs = ttlMs;
    }

    public NetworkResponse getResponse() {
        return response;
    }

    public long getSavedAtMs() {
        return savedAtMs;
    }

    public boolean isFresh(long nowMs) {
        if (response == null) return false;
        if (ttlMs <= 0) return false;
        // The bound is inclusive: an entry saved at 1000 with a TTL of 500 is fresh at 1500 and
        // stale at 1501.
        return nowMs - savedAtMs <= ttlMs;
    }
}
