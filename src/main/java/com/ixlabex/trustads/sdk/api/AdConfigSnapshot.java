/*
 * Immutable record of a fetched ad configuration with defaults for missing input. A null source
 * becomes "UNKNOWN", a null version becomes empty text, and a negative slot count is clamped to
 * zero.
 */
package com.ixlabex.trustads.sdk.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 广告配置快照。
 */
public final class AdConfigSnapshot {
    private final long fetchedAtMs;
    private final int slotCount;
    private final String source;
    private final String version;

    public AdConfigSnapshot(@Nullable String source, @Nullable String version, long fetchedAtMs, int slotCount) {
        this.source = source == null ? "UNKNOWN" : source;
        this.version = version == null ? "" : version;
        this.fetchedAtMs = fetchedAtMs;
        // For example, a count of -3 is stored as 0, so getSlotCount() never returns a negative
        // number.
        this.slotCount = Math.max(0, slotCount);
    }

    public long getFetchedAtMs() {
        return fetchedAtMs;
    }

    public int getSlotCount() {
        return slotCount;
    }

    @NonNull
    public String getSource() {
        return source;
    }

    @NonNull
    public String getVersion() {
        return version;
    }
}
