/*
 * Immutable click-report payload built through its nested Builder: the ad, optional click
 * coordinates, a timestamp, a trace id and extra fields. build() passes the builder to the private
 * constructor, which trims the trace id, maps null to empty text and freezes a copy of the extras.
 */
package com.ixlabex.trustads.sdk.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 点击上报请求对象。
 */
public final class AdClickReportRequest {
    private final Ad ad;
    private final Map<String, Object> extra;
    private final long timestampMs;
    private final String traceId;
    /**
     * Both stay null unless coordinates() was called. x and y are set only together, so they are
     * both null or both non-negative.
     */
    private final Integer x;
    private final Integer y;

    private AdClickReportRequest(@NonNull Builder builder) {
        this.ad = builder.ad;
        this.x = builder.x;
        this.y = builder.y;
        this.timestampMs = builder.timestampMs;
        this.traceId = safe(builder.traceId);
        // The copy keeps the request unchanged if the builder keeps adding extras after build().
        this.extra = Collections.unmodifiableMap(new HashMap<>(builder.extra));
    }

    @NonNull
    public static Builder builder(@NonNull Ad ad) {
        return new Builder(ad);
    }

    @NonNull
    public Ad getAd() {
        return ad;
    }

    @NonNull
    public Map<String, Object> getExtra() {
        return extra;
    }

    public long getTimestampMs() {
        return timestampMs;
    }

    @NonNull
    public String getTraceId() {
        return traceId;
    }

    @Nullable
    public Integer getX() {
        return x;
    }

    @Nullable
    public Integer getY() {
        return y;
    }

    /**
     * 点击上报请求构建器。
     */
    public static final class Builder {
        private final Ad ad;
        private final Map<String, Object> extra = new HashMap<>();
        /**
         * Captured when the builder is created, and replaced only by a positive value passed to
         * timestampMs().
         */
        private long timestampMs = System.currentTimeMillis();
        private String traceId;
        private Integer x;
        private Integer y;

        private Builder(@NonNull Ad ad) {
            this.ad = ad;
        }

        @NonNull
        public Builder coordinates(int x, int y) {
            // Both values are checked before either is stored, so a rejected call leaves the
            // earlier coordinates in place. (0, 0) is accepted.
            if (x < 0 || y < 0) {
                throw new IllegalArgumentException("click coordinates must be >= 0");
            }
            this.x = x;
            this.y = y;
            return this;
        }

        @NonNull
        public Builder traceId(@Nullable String traceId) {
            this.traceId = traceId;
            return this;
        }

        @NonNull
        public Builder timestampMs(long timestampMs) {
            if (timestampMs <= 0L) {
                throw new IllegalArgumentException("timestampMs must be > 0");
            }
            this.timestampMs = timestampMs;
            return this;
        }

        @NonNull
        public Builder putExtra(@NonNull String key, @Nullable Object value) {
            // Keys must contain a non-whitespace character but are kept as given. A repeated key
            // overwrites the earlier value, and null values are stored.
            if (key == null || key.trim().isEmpty()) {
                throw new IllegalArgumentException("extra key is required");
            }
            this.extra.put(key, value);
            return this;
        }

        @NonNull
        public AdClickReportRequest build() {
            return new AdClickReportRequest(this);
        }
    }

    /**
     * Null becomes empty text and other values are trimmed, so " t1 " becomes "t1".
     */
    private static String safe(String value) {
        return value == null ? "" : value.trim();
    }
}
