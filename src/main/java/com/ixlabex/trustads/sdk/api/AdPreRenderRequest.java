/*
 * Immutable request to pre-render a loaded ad for a slot, built through a nested Builder. The
 * builder takes the slot id and ad up front, then an optional trace id, extras and a release flag.
 * build() trims the slot id and trace id, turns null into empty text and freezes a copy of the
 * extras.
 */
package com.ixlabex.trustads.sdk.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class AdPreRenderRequest {
    @NonNull private final String slotId;
    @NonNull private final Ad ad;
    @NonNull private final Map<String, Object> extra;
    /**
     * False unless releaseAdOnDestroy(true) was called, because the builder's boolean field starts
     * false.
     */
    private final boolean releaseAdOnDestroy;
    @NonNull private final String traceId;

    private AdPreRenderRequest(@NonNull Builder builder) {
        // The builder stores the slot id as given and it is trimmed only here, so " s1 " becomes
        // "s1".
        this.slotId = safe(builder.slotId);
        this.ad = builder.ad;
        this.releaseAdOnDestroy = builder.releaseAdOnDestroy;
        this.traceId = safe(builder.traceId);
        // Copied before wrapping so that extras added to the builder after build() do not reach
        // this request.
        this.extra = Collections.unmodifiableMap(new HashMap<>(builder.extra));
    }

    @NonNull
    public static Builder builder(@NonNull String slotId, @NonNull Ad ad) {
        return new Builder(slotId, ad);
    }

    @NonNull
    public Ad getAd() {
        return ad;
    }

    @NonNull
    public Map<String, Object> getExtra() {
        return extra;
    }

    @NonNull
    public String getSlotId() {
        return slotId;
    }

    @NonNull
    public String getTraceId() {
        return traceId;
    }

    public boolean shouldReleaseAdOnDestroy() {
        return releaseAdOnDestroy;
    }

    public static final class Builder {
        private final String slotId;
        private final Ad ad;
        private final Map<String, Object> extra = new HashMap<>();
        private boolean releaseAdOnDestroy;
        private String traceId;

        private Builder(@NonNull String slotId, @NonNull Ad ad) {
            this.slotId = slotId;
            this.ad = ad;
        }

        @NonNull
        public Builder traceId(@Nullable String traceId) {
            this.traceId = traceId;
            return this;
        }

        @NonNull
        public Builder putExtra(@NonNull String key, @Nullable Object value) {
            // Keys must contain a non-whitespace character and are kept untrimmed. Null values are
            // stored, and a repeated key overwrites the earlier value.
            if (key == null || key.trim().isEmpty()) {
                throw new IllegalArgumentException("extra key is required");
            }
            this.extra.put(key, value);
            return this;
        }

        @NonNull
        public Builder releaseAdOnDestroy(boolean releaseAdOnDestroy) {
            this.releaseAdOnDestroy = releaseAdOnDestroy;
            return this;
        }

        @NonNull
        public AdPreRenderRequest build() {
            return new AdPreRenderRequest(this);
        }
    }

    /**
     * Null becomes empty text and other values lose their outer whitespace.
     */
    private static String safe(String value) {
        return value == null ? "" : value.trim();
    }
}
