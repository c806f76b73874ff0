/*
 * Collects SDK init parameters through a fluent Builder and freezes them into an immutable request
 * when build() is called. Channel id, app key and trace id are normalised on the way in: null
 * becomes an empty string and other values are trimmed. Extras are copied at build time, so
 * reusing the builder after build() does not change requests already built.
 */
package com.ixlabex.trustads.sdk.api;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Builder-style SDK initialization request.
 */
public final class SdkInitRequest {

    public static Builder builder(Context context, String channelId, String appKey) {
        return new Builder(context, channelId, appKey);
    }

    private final Context context;
    private final String channelId;
    private final String appKey;
    private final boolean privacyAuthorized;
    private final PrivacyConfig.DeviceIdProvider deviceIdProvider;
    private final boolean persistentReportQueueEnabled;
    private final String traceId;
    private final Map<String, Object> extra;

    private SdkInitRequest(Builder builder) {
        this.context = builder.context;
        // For example, " ch01 " is stored as "ch01" and null is stored as "". An unset traceId
        // therefore reads back as "" rather than null.
        this.channelId = safe(builder.channelId);
        this.appKey = safe(builder.appKey);
        this.privacyAuthorized = builder.privacyAuthorized;
        this.deviceIdProvider = builder.deviceIdProvider;
        this.persistentReportQueueEnabled = builder.persistentReportQueueEnabled;
        this.traceId = safe(builder.traceId);
        // This is a shallow copy, so later putExtra calls on the same builder do not reach this
        // request, but mutable values inside the map are still shared.
        this.extra = Collections.unmodifiableMap(new HashMap<String, Object>(builder.extra));
    }

    public String getAppKey() {
        return appKey;
    }

    public String getChannelId() {
        return channelId;
    }

    public Context getContext() {
        return context;
    }

    public PrivacyConfig.DeviceIdProvider getDeviceIdProvider() {
        return deviceIdProvider;
    }

    public Map<String, Object> getExtra() {
        return extra;
    }

    public String getTraceId() {
        return traceId;
    }

    public boolean isDebug() {
        return false;
    }

    public boolean isLogEnabled() {
        return false;
    }

    public boolean isPersistentReportQueueEnabled() {
        return persistentReportQueueEnabled;
    }

    public boolean isPrivacyAuthorized() {
        return privacyAuthorized;
    }

    /**
     * Shared normaliser for the three string fields. After it runs they are never null, but they
     * may be empty.
     */
    private static String safe(String value) {
        return value == null ? "" : value.trim();
    }

    public static final class Builder {
        private final Context context;
        private final String channelId;
        private final String appKey;
        private PrivacyConfig.DeviceIdProvider deviceIdProvider;
        /**
         * Defaults to false until privacyAuthorized(true) is called, and
         * persistentReportQueueEnabled does the same.
         */
        private boolean privacyAuthorized;
        private boolean persistentReportQueueEnabled;
        private String traceId;
        private final Map<String, Object> extra = new HashMap<String, Object>();

        /**
         * The required values are fixed here without any checks; nulls are only normalised later,
         * in the request constructor.
         */
        private Builder(Context context, String channelId, String appKey) {
            this.context = context;
            this.channelId = channelId;
            this.appKey = appKey;
        }

        /**
         * Each call takes a fresh snapshot of the builder's current state, so one builder can
         * produce several independent requests.
         */
        public SdkInitRequest build() {
            return new SdkInitRequest(this);
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder deviceIdProvider(PrivacyConfig.DeviceIdProvider provider) {
            this.deviceIdProvider = provider;
            return this;
        }

        public Builder logEnabled(boolean logEnabled) {
            return this;
        }

        public Builder persistentReportQueueEnabled(boolean enabled) {
            this.persistentReportQueueEnabled = enabled;
            return this;
        }

        public Builder privacyAuthorized(boolean privacyAuthorized) {
            this.privacyAuthorized = privacyAuthorized;
            return this;
        }

        public Builder putExtra(String key, Object value) {
            // Rejects null keys and whitespace-only keys such as "  ". Accepted keys are stored
            // untrimmed, so " a" and "a" are separate entries. A repeated key overwrites the
            // earlier value, and null values are allowed.
            if (key == null || key.trim().isEmpty()) {
                throw new IllegalArgumentException("extra key is required");
            }
            extra.put(key, value);
            return this;
        }

        public Builder traceId(String traceId) {
            this.traceId = traceId;
            return this;
        }
    }
}
