/*
 * Pairs a slot id with an ad type to key cached ads per slot and type, with equals and hashCode
 * built on the same two fields so equal keys always land in the same hash bucket.
 */
package com.ixlabex.trustads.sdk.core.cache;

import com.ixlabex.trustads.sdk.api.AdType;

import java.util.Objects;

public final class AdCacheKey {
    private final String slotId;
    private final AdType adType;

    public AdCacheKey(String slotId, AdType adType) {
        this.slotId = slotId;
        this.adType = adType;
    }

    public String getSlotId() {
        return slotId;
    }

    public AdType getAdType() {
        return adType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AdCacheKey)) {
            return false;
        }
        AdCacheKey adCacheKey = (AdCacheKey) o;
        // Slot ids compare by value and may both be null; ad types compare by reference.
        return Objects.equals(slotId, adCacheKey.slotId) && adType == adCacheKey.adType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(slotId, adType);
    }
}
