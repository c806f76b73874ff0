/*
 * Immutable request for a slot's configuration: an Android context, slot id, cache-first flag,
 * trace id and extras. At build time slot and trace ids are trimmed and nulls become empty
 * strings, so their getters never return null. Extras are copied into a read-only map.
 */
package com.ixlabex.trustads.sdk.api;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class AdSlotConfigRequest {
    private final Context context;
    private final String slotId;
    private final boolean cacheFirst;
    private final String traceId;
    private final Map<String, Object> extra;

    private AdSlotConfigRequest(Builder builder) {
        this.context = builder.context;
        // Normalization happens here rather than in the setters, so the builder holds raw values
        // until build. For example, slotId(null) yields "" and " s1 " yields "s1".
        this.slotId = safe(builder.slotId);
        this.cacheFirst = builder.cacheFirst;
        this.traceId = safe(builder.traceId);
        this.extra = Collections.unmodifiableMap(new HashMap<>(builder.extra));
    }

    /**
     * The no-argument builder leaves slotId null, so the request gets "" unless slotId is set
     * later.
     */
    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(String slotId) {
        return new Builder(slotId);
    }

    private static String safe(String value) {
        return value == null ? "" : value.trim();
    }

    public Context getContext() {
        return context;
    }

    public Map<String, Object> getExtra() {
        return extra;
    }

    public String getSlotId() {
        return slotId;
    }

    public String getTraceId() {
        return traceId;
    }

    public boolean isCacheFirst() {
        return cacheFirst;
    }

    public static final class Builder {
        private Context context;
        private String slotId;
        /**
         * The flag is on unless cacheFirst(false) is called.
         */
        private boolean cacheFirst = true;
        private String traceId;
        private final Map<String, Object> extra = new HashMap<>();

        private Builder() {
        }

        private Builder(String slotId) {
            this.slotId = slotId;
        }

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder slotId(String slotId) {
            this.slotId = slotId;
            return this;
        }

        public Builder cacheFirst(boolean cacheFirst) {
            this.cacheFirst = cacheFirst;
            return this;
        }

        public Builder traceId(String traceId) {
            this.traceId = traceId;
            return this;
        }

        /**
         * Blank keys throw. Accepted keys are stored untrimmed, null values are allowed, and a
         * repeated key overwrites the earlier value.
         */
        public Builder putExtra(String key, Object value) {
            if (key == null || key.trim().isEmpty()) {
                throw new IllegalArgumentException("extra key is required");
            }
            this.extra.put(key, value);
            return this;
        }

        /**
         * The context is not required, so it may be null in the built request.
         */
        public AdSlotConfigRequest build() {
            return new AdSlotConfigRequest(this);
        }
    }
}
