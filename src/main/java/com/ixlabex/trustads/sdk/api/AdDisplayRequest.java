/*
 * Immutable set of parameters for one ad load: the host Activity, slot id, user id, optional size,
 * timeout and priority, trace id, client IP, package names to exclude and extra fields. Callers
 * start with builder(activity, slotId), chain optional setters that check ranges as they are
 * called, and finish with build(). build() uses the private constructor, which trims identifiers,
 * turns null strings into empty text and freezes copies of the list and map. Optional numeric
 * settings stay null when never set, so a consumer can tell "not specified" from an explicit
 * value.
 */
package com.ixlabex.trustads.sdk.api;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告拉取请求。
 * <p>
 * 中文说明：
 * 该对象是广告“拉取/加载”阶段的输入参数载体，描述一次广告请求所需的容器、广告位、尺寸、优先级、排除规则等。
 *
 * English (for translation/documentation):
 * Ad pull/load request model containing all parameters required to fetch an ad (container, slot, size, exclude list, etc.).
 */
public final class AdDisplayRequest {
    @NonNull private final Activity activity;
    @NonNull private final String slotId;
    @NonNull private final String userId;
    /**
     * Width and height are set only together by sizeDp(), so they are both null or both positive.
     */
    @Nullable private final Integer widthDp;
    @Nullable private final Integer heightDp;
    /**
     * Null means unset. Zero is a valid explicit value that the builder documents as turning
     * timeout control off.
     */
    @Nullable private final Long timeoutMs;
    /**
     * Null when never set, otherwise zero or more.
     */
    @Nullable private final Integer loadPriority;
    @NonNull private final String traceId;
    @NonNull private final String ipAddress;
    @NonNull private final List<String> excludePackageNames;
    @NonNull private final Map<String, Object> extra;

    private AdDisplayRequest(@NonNull Builder builder) {
        this.activity = builder.activity;
        // The slot id given to builder() is trimmed here, and a null slot id becomes empty text
        // rather than failing.
        this.slotId = safe(builder.slotId);
        this.userId = safe(builder.userId);
        this.widthDp = builder.widthDp;
        this.heightDp = builder.heightDp;
        this.timeoutMs = builder.timeoutMs;
        this.loadPriority = builder.loadPriority;
        this.traceId = safe(builder.traceId);
        this.ipAddress = safe(builder.ipAddress);
        // The list and map are copied before wrapping, so later builder calls cannot change a
        // built request.
        this.excludePackageNames = Collections.unmodifiableList(new ArrayList<>(builder.excludePackageNames));
        this.extra = Collections.unmodifiableMap(new HashMap<>(builder.extra));
    }

    @NonNull
    public static Builder builder(@NonNull Activity activity, @NonNull String slotId) {
        return new Builder(activity, slotId);
    }

    @NonNull
    public Activity getActivity() {
        return activity;
    }

    @NonNull
    public List<String> getExcludePackageNames() {
        return excludePackageNames;
    }

    @NonNull
    public Map<String, Object> getExtra() {
        return extra;
    }

    @Nullable
    public Integer getHeightDp() {
        return heightDp;
    }

    @NonNull
    public String getIpAddress() {
        return ipAddress;
    }

    @Nullable
    public Integer getLoadPriority() {
        return loadPriority;
    }

    @NonNull
    public String getSlotId() {
        return slotId;
    }

    @Nullable
    public Long getTimeoutMs() {
        return timeoutMs;
    }

    @NonNull
    public String getTraceId() {
        return traceId;
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    @Nullable
    public Integer getWidthDp() {
        return widthDp;
    }

    /**
     * 广告拉取请求构建器。
     */
    public static final class Builder {
        private final Activity activity;
        private final String slotId;
        /**
         * Changed only through excludePackageNames(), which replaces its contents on each call.
         */
        private final List<String> excludePackageNames = new ArrayList<>();
        private final Map<String, Object> extra = new HashMap<>();
        private String userId;
        private Integer widthDp;
        private Integer heightDp;
        private Long timeoutMs;
        private Integer loadPriority;
        private String ipAddress;
        private String traceId;

        private Builder(@NonNull Activity activity, @NonNull String slotId) {
            this.activity = activity;
            this.slotId = slotId;
        }

        @NonNull
        public Builder userId(@Nullable String userId) {
            this.userId = userId;
            return this;
        }

        @NonNull
        public Builder sizeDp(int widthDp, int heightDp) {
            // Zero or a negative value in either dimension throws before anything is stored, so a
            // failed call keeps the earlier size.
            if (widthDp <= 0 || heightDp <= 0) {
                throw new IllegalArgumentException("ad size must be > 0");
            }
            this.widthDp = widthDp;
            this.heightDp = heightDp;
            return this;
        }

        /**
         * timeout 为 0 表示关闭超时控制。
         */
        @NonNull
        public Builder timeoutMs(long timeoutMs) {
            // Only negative values throw, so timeoutMs(0) stores 0 instead of leaving the field
            // null.
            if (timeoutMs < 0L) {
                throw new IllegalArgumentException("timeoutMs must be >= 0; 0 disables timeout control");
            }
            this.timeoutMs = timeoutMs;
            return this;
        }

        @NonNull
        public Builder loadPriority(int loadPriority) {
            // Zero is accepted; only negative priorities are rejected.
            if (loadPriority < 0) {
                throw new IllegalArgumentException("loadPriority must be >= 0");
            }
            this.loadPriority = loadPriority;
            return this;
        }

        @NonNull
        public Builder ipAddress(@Nullable String ipAddress) {
            this.ipAddress = ipAddress;
            return this;
        }

        @NonNull
        public Builder traceId(@Nullable String traceId) {
            this.traceId = traceId;
            return this;
        }

        @NonNull
        public Builder excludePackageNames(@Nullable Collection<String> packageNames) {
            // Clearing first makes each call replace the list rather than append to it, and
            // passing null empties it.
            this.excludePackageNames.clear();
            if (packageNames != null) {
                for (String packageName : packageNames) {
                    // Null and blank entries are dropped and the rest are trimmed, while
                    // duplicates are kept. For example, [" a ", "", null, "a"] yields ["a", "a"].
                    if (packageName != null && !packageName.trim().isEmpty()) {
                        this.excludePackageNames.add(packageName.trim());
                    }
                }
            }
            return this;
        }

        @NonNull
        public Builder putExtra(@NonNull String key, @Nullable Object value) {
            // Keys must contain a non-whitespace character and are stored untrimmed. Null values
            // are kept, and a repeated key overwrites the earlier value.
            if (key == null || key.trim().isEmpty()) {
                throw new IllegalArgumentException("extra key is required");
            }
            this.extra.put(key, value);
            return this;
        }

        @NonNull
        public AdDisplayRequest build() {
            return new AdDisplayRequest(this);
        }
    }

    private static String safe(String value) {
        return value == null ? "" : value.trim();
    }
}
