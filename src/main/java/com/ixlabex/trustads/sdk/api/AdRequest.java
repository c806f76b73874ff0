/*
 * Immutable description of one ad load: slot id and ad type are fixed when the builder is created,
 * and everything else is optional. Builder setters check their own argument's range and normalize
 * strings. build() copies the builder's list and map into read-only snapshots, so a builder reused
 * afterwards cannot change a request it already built.
 */
package com.ixlabex.trustads.sdk.api;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Boxed numeric fields stay null when the matching builder setter was never called, so a reader
 * can tell an unset value from an explicit one.
 */
public final class AdRequest {
    private final Activity activity;
    private final String slotId;
    private final AdType adType;
    private final String userId;
    private final Integer widthDp;
    private final Integer heightDp;
    private final Long overallTimeoutMs;
    private final Integer loadPriority;
    private final String traceId;
    private final String ipAddress;
    private final List<String> excludePackageNames;
    private final Map<String, Object> extra;

    private AdRequest(Builder builder) {
        this.activity = builder.activity;
        this.slotId = builder.slotId;
        this.adType = builder.adType;
        this.userId = builder.userId;
        this.widthDp = builder.widthDp;
        this.heightDp = builder.heightDp;
        this.overallTimeoutMs = builder.overallTimeoutMs;
        this.loadPriority = builder.loadPriority;
        this.traceId = builder.traceId;
        this.ipAddress = builder.ipAddress;
        // The copy comes before the wrapping because the builder keeps its own list and map.
        // Wrapping also makes the collections returned by the getters read-only.
        this.excludePackageNames = Collections.unmodifiableList(new ArrayList<>(builder.excludePackageNames));
        this.extra = Collections.unmodifiableMap(new HashMap<>(builder.extra));
    }

    /**
     * slotId and adType are not checked here, so null passes straight through to the built
     * request.
     */
    public static Builder builder(String slotId, AdType adType) {
        return new Builder(slotId, adType);
    }

    public Activity getActivity() {
        return activity;
    }

    public AdType getAdType() {
        return adType;
    }

    public List<String> getExcludePackageNames() {
        return excludePackageNames;
    }

    public Map<String, Object> getExtra() {
        return extra;
    }

    public Integer getHeightDp() {
        return heightDp;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public Integer getLoadPriority() {
        return loadPriority;
    }

    public Long getOverallTimeoutMs() {
        return overallTimeoutMs;
    }

    public String getSlotId() {
        return slotId;
    }

    public String getTraceId() {
        return traceId;
    }

    public String getUserId() {
        return userId;
    }

    public Integer getWidthDp() {
        return widthDp;
    }

    public static final class Builder {
        private final String slotId;
        private final AdType adType;
        private Activity activity;
        private String userId;
        private Integer widthDp;
        private Integer heightDp;
        private Long overallTimeoutMs;
        private Integer loadPriority;
        private String traceId;
        private String ipAddress;
        /**
         * These collections are final and only ever edited in place, which is why
         * excludePackageNames clears the list instead of replacing it.
         */
        private final List<String> excludePackageNames = new ArrayList<>();
        private final Map<String, Object> extra = new HashMap<>();

        private Builder(String slotId, AdType adType) {
            this.slotId = slotId;
            this.adType = adType;
        }

        public Builder activity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * Both dimensions must be positive and are stored together. For example, sizeDp(320, 0)
         * throws and leaves any earlier size unchanged.
         */
        public Builder sizeDp(int widthDp, int heightDp) {
            if (widthDp <= 0 || heightDp <= 0) {
                throw new IllegalArgumentException("ad size must be > 0");
            }
            this.widthDp = widthDp;
            this.heightDp = heightDp;
            return this;
        }

        /**
         * Zero is accepted and, per the message, turns timeout control off. A negative value
         * throws before the field changes.
         */
        public Builder overallTimeoutMs(long overallTimeoutMs) {
            if (overallTimeoutMs < 0L) {
                throw new IllegalArgumentException("overallTimeoutMs must be >= 0; 0 disables timeout control");
            }
            this.overallTimeoutMs = overallTimeoutMs;
            return this;
        }

        /**
         * 等同于 {@link #overallTimeoutMs(long)}。
         */
        public Builder timeoutMs(long timeoutMs) {
            return overallTimeoutMs(timeoutMs);
        }

        /**
         * Zero is a valid priority; only negative values are rejected.
         */
        public Builder loadPriority(int loadPriority) {
            if (loadPriority < 0) {
                throw new IllegalArgumentException("loadPriority must be >= 0");
            }
            this.loadPriority = loadPriority;
            return this;
        }

        public Builder traceId(String traceId) {
            // Trimming stores " abc " as "abc". An all-space id becomes the empty string, while
            // null stays null.
            this.traceId = traceId == null ? null : traceId.trim();
            return this;
        }

        public Builder ipAddress(String ipAddress) {
            this.ipAddress = ipAddress;
            return this;
        }

        /**
         * Replaces the list rather than appending to it. The list is cleared first, so a null
         * argument leaves it empty. Entries are trimmed, and null or blank ones are dropped: [" a
         * ", "", null] stores ["a"]. Duplicates are kept.
         */
        public Builder excludePackageNames(Collection<String> excludePackageNames) {
            this.excludePackageNames.clear();
            if (excludePackageNames != null) {
                for (String packageName : excludePackageNames) {
                    if (packageName != null && !packageName.trim().isEmpty()) {
                        this.excludePackageNames.add(packageName.trim());
                    }
                }
            }
            return this;
        }

        /**
         * A blank key throws, but an accepted key is stored untrimmed and a null value is allowed.
         * Putting the same key twice keeps the later value.
         */
        public Builder putExtra(String key, Object value) {
            if (key == null || key.trim().isEmpty()) {
                throw new IllegalArgumentException("extra key is required");
            }
            extra.put(key, value);
            return this;
        }

        /**
         * No required-field check happens here; each setter validated only its own argument when
         * it was called.
         */
        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
