/*
 * Contract for per-key ad queues: add under a size cap, take one, count, and empty everything.
 */
package com.ixlabex.trustads.sdk.core.cache;

import com.ixlabex.trustads.sdk.api.Ad;

public interface AdCacheManager {
    void put(AdCacheKey key, Ad ad, int maxCount);

    Ad poll(AdCacheKey key);

    int size(AdCacheKey key);

    void clear();
}
