/*
 * Immutable debounce settings: an on/off flag, a window length in milliseconds, and whether
 * identical in-flight requests should share one request; the class only holds these values.
 */
package com.ixlabex.trustads.sdk.network;

/**
 * 防抖/合并策略。
 */
public final class DebouncePolicy {

    private final boolean enabled;

    /**
     * 触发防抖窗口（毫秒），不小于 0。
     */
    private final long windowMs;

    /**
     * 是否将“飞行中的相同请求”合并到同一个请求。
     */
    private final boolean mergeInFlight;

    public DebouncePolicy(boolean enabled, long windowMs, boolean mergeInFlight) {
        this.enabled = enabled;
        // A negative window is clamped, so -100 becomes 0.
        this.windowMs = Math.max(0L, windowMs);
        this.mergeInFlight = mergeInFlight;
    }

    public static DebouncePolicy defaults() {
        // Defaults are enabled, a 300 ms window and in-flight merging on.
        return new DebouncePolicy(true, 300L, true);
    }

    public static DebouncePolicy disabled() {
        return new DebouncePolicy(false, 0L, false);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public long getWindowMs() {
        return windowMs;
    }

    public boolean isMergeInFlight() {
        return mergeInFlight;
    }
}
