/*
 * Immutable cache settings: whether caching is on, how long entries stay fresh, and whether cached
 * data may be returned while offline.
 */
package com.ixlabex.trustads.sdk.network;

/**
 * 缓存策略。
 */
public final class CachePolicy {

    private final boolean enabled;

    /**
     * 缓存 TTL（毫秒），不小于 0。
     */
    private final long ttlMs;

    /**
     * 离线时是否返回缓存。
     */
    private final boolean returnCacheWhenOffline;

    public CachePolicy(boolean enabled, long ttlMs, boolean returnCacheWhenOffline) {
        this.enabled = enabled;
        // Clamping turns a TTL of -5 into 0, and MemoryNetworkCache.put ignores a TTL of 0, so
        // such a policy stores nothing there.
        this.ttlMs = Math.max(0L, ttlMs);
        this.returnCacheWhenOffline = returnCacheWhenOffline;
    }

    public static CachePolicy defaults() {
        // Defaults are enabled, a 60-second TTL and offline fallback on.
        return new CachePolicy(true, 60_000L, true);
    }

    public static CachePolicy disabled() {
        return new CachePolicy(false, 0L, false);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public long getTtlMs() {
        return ttlMs;
    }

    public boolean isReturnCacheWhenOffline() {
        return returnCacheWhenOffline;
    }
}
