/*
 * Holds ads in memory as one first-in-first-out queue per cache key. Every method is synchronized
 * on the instance, so the shared map and its queues change under one lock. put caps each queue,
 * poll hands out the oldest ad, and clear destroys every ad still held.
 */
package com.ixlabex.trustads.sdk.core.cache;

import com.ixlabex.trustads.sdk.api.Ad;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

public final class MemoryAdCacheManager implements AdCacheManager {
    private final Map<AdCacheKey, ArrayDeque<Ad>> cache = new HashMap<>();

    @Override
    public synchronized void put(AdCacheKey key, Ad ad, int maxCount) {
        if (maxCount <= 0 || ad == null) {
            return;
        }
        ArrayDeque<Ad> queue = cache.computeIfAbsent(key, k -> new ArrayDeque<>());
        // Oldest ads are evicted and destroyed until there is room for one more; e.g. maxCount 2
        // with 3 queued evicts two, leaving 1, then the new ad makes 2.
        while (queue.size() >= maxCount) {
            Ad old = queue.pollFirst();
            if (old != null) {
                old.destroy();
            }
        }
        queue.addLast(ad);
    }

    @Override
    public synchronized Ad poll(AdCacheKey key) {
        ArrayDeque<Ad> queue = cache.get(key);
        // A polled ad leaves the cache without being destroyed, so the caller takes it over; an
        // emptied queue stays in the map.
        return queue == null ? null : queue.pollFirst();
    }

    @Override
    public synchronized int size(AdCacheKey key) {
        ArrayDeque<Ad> queue = cache.get(key);
        return queue == null ? 0 : queue.size();
    }

    @Override
    public synchronized void clear() {
        for (ArrayDeque<Ad> queue : cache.values()) {
            for (Ad ad : queue) {
                ad.destroy();
            }
        }
        // Ads are destroyed first because the map clear drops the only references this cache holds
        // to them.
        cache.clear();
    }
}
