/*
 * Immutable report payload that combines event and click details: the ad, event type, optional
 * coordinates, package name, timestamp, trace id and extra fields. It is filled through the nested
 * Builder, whose setters check their input as they are called. build() hands the builder to the
 * private constructor, which trims strings, turns null into empty text and freezes a copy of the
 * extras. Coordinates can be set for any event type, not only clicks.
 */
package com.ixlabex.trustads.sdk.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 上报请求对象。
 */
public final class AdReportRequest {
    private final Ad ad;
    private final AdEventType eventType;
    /**
     * x and y are set only together by coordinates(), so they are both null or both non-negative.
     */
    private final Integer x;
    private final Integer y;
    private final Map<String, Object> extra;
    private final String packageName;
    private final long timestampMs;
    private final String traceId;

    private AdReportRequest(@NonNull Builder builder) {
        this.ad = builder.ad;
        this.eventType = builder.eventType;
        this.x = builder.x;
        this.y = builder.y;
        this.packageName = safe(builder.packageName);
        this.timestampMs = builder.timestampMs;
        this.traceId = safe(builder.traceId);
        // The copy keeps the request unchanged if the builder keeps adding extras after build().
        this.extra = Collections.unmodifiableMap(new HashMap<>(builder.extra));
    }

    @NonNull
    public static Builder builder(@NonNull Ad ad, @NonNull AdEventType eventType) {
        return new Builder(ad, eventType);
    }

    @NonNull
    public Ad getAd() {
        return ad;
    }

    @NonNull
    public AdEventType getEventType() {
        return eventType;
    }

    @Nullable
    public Integer getX() {
        return x;
    }

    @Nullable
    public Integer getY() {
        return y;
    }

    @NonNull
    public Map<String, Object> getExtra() {
        return extra;
    }

    @NonNull
    public String getPackageName() {
        return packageName;
    }

    public long getTimestampMs() {
        return timestampMs;
    }

    @NonNull
    public String getTraceId() {
        return traceId;
    }

    /**
     * 上报请求构建器。
     */
    public static final class Builder {
        private final Ad ad;
        private final AdEventType eventType;
        private final Map<String, Object> extra = new HashMap<>();
        private Integer x;
        private Integer y;
        private String packageName;
        /**
         * Taken when the builder is created, so the report carries creation time unless
         * timestampMs() supplies a positive value.
         */
        private long timestampMs = System.currentTimeMillis();
        private String traceId;

        private Builder(@NonNull Ad ad, @NonNull AdEventType eventType) {
            this.ad = ad;
            this.eventType = eventType;
        }

        @NonNull
        public Builder coordinates(int x, int y) {
            // Both values are checked before either is stored, so a rejected call keeps the
            // earlier pair. (0, 0) is accepted.
            if (x < 0 || y < 0) {
                throw new IllegalArgumentException("click coordinates must be >= 0");
            }
            this.x = x;
            this.y = y;
            return this;
        }

        @NonNull
        public Builder packageName(@Nullable String packageName) {
            this.packageName = packageName;
            return this;
        }

        @NonNull
        public Builder traceId(@Nullable String traceId) {
            this.traceId = traceId;
            return this;
        }

        @NonNull
        public Builder timestampMs(long timestampMs) {
            // Zero and negative values throw, and the earlier timestamp is kept.
            if (timestampMs <= 0L) {
                throw new IllegalArgumentException("timestampMs must be > 0");
            }
            this.timestampMs = timestampMs;
            return this;
        }

        @NonNull
        public Builder putExtra(@NonNull String key, @Nullable Object value) {
            // Blank keys throw, but accepted keys are stored untrimmed. A repeated key replaces
            // the earlier value, and null values are allowed.
            if (key == null || key.trim().isEmpty()) {
                throw new IllegalArgumentException("extra key is required");
            }
            this.extra.put(key, value);
            return this;
        }

        @NonNull
        public AdReportRequest build() {
            return new AdReportRequest(this);
        }
    }

    /**
     * Null becomes empty text and other values are trimmed, so " pkg " becomes "pkg".
     */
    private static String safe(String value) {
        return value == null ? "" : value.trim();
    }
}
