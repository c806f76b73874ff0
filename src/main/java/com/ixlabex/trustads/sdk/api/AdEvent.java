/*
 * Immutable ad event record made through a nested Builder: an event type, a timestamp, an optional
 * package name and extra fields. The builder needs a non-null type up front and defaults the
 * timestamp to its own creation time. build() copies the extras into a read-only map. Unlike the
 * report request builders, this one keeps the package name untrimmed and possibly null, and skips
 * blank extra keys quietly instead of throwing.
 */
package com.ixlabex.trustads.sdk.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 广告事件对象。
 * <p>
 * 中文说明：
 * 该对象携带“事件类型+时间戳+包名+扩展字段”等信息。
 *
 * English (for translation/documentation):
 * Ad event model carrying event type, timestamp, package name and extra metadata.
 */
public final class AdEvent {
    private final AdEventType type;
    @NonNull private final Map<String, Object> extra;
    @Nullable private final String packageName;
    private final long timestampMs;

    private AdEvent(@NonNull Builder builder) {
        this.type = builder.type;
        this.timestampMs = builder.timestampMs;
        this.packageName = builder.packageName;
        this.extra = Collections.unmodifiableMap(new HashMap<>(builder.extra));
    }

    @NonNull
    public static Builder builder(@NonNull AdEventType type) {
        return new Builder(type);
    }

    @NonNull
    public Map<String, Object> getExtra() {
        return extra;
    }

    @Nullable
    public String getPackageName() {
        return packageName;
    }

    public long getTimestampMs() {
        return timestampMs;
    }

    @NonNull
    public AdEventType getType() {
        return type;
    }

    /**
     * 广告事件构建器。
     */
    public static final class Builder {
        private final AdEventType type;
        private final Map<String, Object> extra = new HashMap<>();
        /**
         * Captured when the builder is created; timestampMs() accepts only positive replacements.
         */
        private long timestampMs = System.currentTimeMillis();
        @Nullable private String packageName;

        private Builder(@NonNull AdEventType type) {
            // The type is checked here rather than in build(), so builder(null) fails at once.
            if (type == null) {
                throw new IllegalArgumentException("event type is required");
            }
            this.type = type;
        }

        @NonNull
        public Builder packageName(@Nullable String packageName) {
            this.packageName = packageName;
            return this;
        }

        @NonNull
        public Builder putExtra(@NonNull String key, @Nullable Object value) {
            // Null or whitespace-only keys are ignored without error. Valid keys are stored as
            // given, and a repeated key overwrites the earlier value.
            if (key != null && !key.trim().isEmpty()) {
                this.extra.put(key, value);
            }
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
        public AdEvent build() {
            return new AdEvent(this);
        }
    }
}
