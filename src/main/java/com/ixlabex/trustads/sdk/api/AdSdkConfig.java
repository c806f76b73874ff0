/*
 * Immutable SDK settings: app key, secret and channel are fixed when the builder is created, and
 * the rest are optional. The builder supplies defaults: 30-minute refresh,
 * PrivacyConfig.disabled(), PLAIN storage, a 10-second init timeout, and debug and the persistent
 * queue both off. backendEndpoints derives the ad and report URLs from the config URL. Later
 * setter calls overwrite earlier ones, so the order of backendEndpoints, internalAdUrl and
 * reportUrl decides which URLs are kept.
 */
package com.ixlabex.trustads.sdk.api;

public final class AdSdkConfig {
    private final String appKey;
    private final String appSecret;
    private final String channelId;
    private final boolean debug;
    private final String configUrl;
    private final String internalAdUrl;
    private final String reportUrl;
    private final long configRefreshIntervalMs;
    private final PrivacyConfig privacyConfig;
    private final ConfigStorageSecurityMode configStorageSecurityMode;
    private final long initTimeoutMs;
    private final boolean persistentReportQueueEnabled;

    private AdSdkConfig(Builder builder) {
        this.appKey = builder.appKey;
        this.appSecret = builder.appSecret;
        this.channelId = builder.channelId;
        this.debug = builder.debug;
        this.configUrl = builder.configUrl;
        this.internalAdUrl = builder.internalAdUrl;
        this.reportUrl = builder.reportUrl;
        this.configRefreshIntervalMs = builder.configRefreshIntervalMs;
        this.privacyConfig = builder.privacyConfig;
        this.configStorageSecurityMode = builder.configStorageSecurityMode;
        this.initTimeoutMs = builder.initTimeoutMs;
        this.persistentReportQueueEnabled = builder.persistentReportQueueEnabled;
    }

    public static Builder builder(String appKey, String appSecret, String channelId) {
        return new Builder(appKey, appSecret, channelId);
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getChannelId() {
        return channelId;
    }

    public long getConfigRefreshIntervalMs() {
        return configRefreshIntervalMs;
    }

    public ConfigStorageSecurityMode getConfigStorageSecurityMode() {
        return configStorageSecurityMode;
    }

    public String getConfigUrl() {
        return configUrl;
    }

    public long getInitTimeoutMs() {
        return initTimeoutMs;
    }

    public String getInternalAdUrl() {
        return internalAdUrl;
    }

    public PrivacyConfig getPrivacyConfig() {
        return privacyConfig;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isPersistentReportQueueEnabled() {
        return persistentReportQueueEnabled;
    }

    public static final class Builder {
        private final String appKey;
        private final String appSecret;
        private final String channelId;
        private boolean debug;
        private String configUrl;
        private String internalAdUrl;
        private String reportUrl;
        /**
         * 30 × 60 × 1000 = 1,800,000 ms, which is thirty minutes.
         */
        private long configRefreshIntervalMs = 30L * 60L * 1000L;
        private PrivacyConfig privacyConfig = PrivacyConfig.disabled();
        private ConfigStorageSecurityMode configStorageSecurityMode = ConfigStorageSecurityMode.PLAIN;
        /**
         * 10,000 ms. The init-timeout setter allows 0, which its message says disables the
         * timeout.
         */
        private long initTimeoutMs = 10_000L;
        private boolean persistentReportQueueEnabled;

        private Builder(String appKey, String appSecret, String channelId) {
            this.appKey = appKey;
            this.appSecret = appSecret;
            this.channelId = channelId;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder configUrl(String configUrl) {
            this.configUrl = configUrl;
            return this;
        }

        /**
         * Stores configUrl untrimmed. If the URL is non-blank, it trims it, cuts it just after its
         * last slash, and appends "adverts" and "adreport". For example, "host/api/config" gives
         * base "host/api/", which yields "host/api/adverts" and "host/api/adreport". A URL with no
         * slash, such as "config", gets base "config/". A null or blank URL leaves both derived
         * URLs untouched.
         */
        public Builder backendEndpoints(String configUrl) {
            this.configUrl = configUrl;
            if (configUrl != null) {
                String trimmed = configUrl.trim();
                if (!trimmed.isEmpty()) {
                    int slash = trimmed.lastIndexOf('/');
                    String base = slash >= 0 ? trimmed.substring(0, slash + 1) : trimmed + "/";
                    this.internalAdUrl = base + "adverts";
                    this.reportUrl = base + "adreport";
                }
            }
            return this;
        }

        /**
         * Calling this after backendEndpoints overrides the derived value. A later
         * backendEndpoints call with a non-blank URL overwrites it again.
         */
        public Builder internalAdUrl(String internalAdUrl) {
            this.internalAdUrl = internalAdUrl;
            return this;
        }

        public Builder reportUrl(String reportUrl) {
            this.reportUrl = reportUrl;
            return this;
        }

        /**
         * The minimum is one minute: 59,999 throws and 60,000 is accepted.
         */
        public Builder configRefreshIntervalMs(long configRefreshIntervalMs) {
            if (configRefreshIntervalMs < 60_000L) {
                throw new IllegalArgumentException("configRefreshIntervalMs must be >= 60000");
            }
            this.configRefreshIntervalMs = configRefreshIntervalMs;
            return this;
        }

        /**
         * Stored as given, so null is kept here, unlike the storage-mode setter.
         */
        public Builder privacyConfig(PrivacyConfig privacyConfig) {
            this.privacyConfig = privacyConfig;
            return this;
        }

        public Builder configStorageSecurityMode(ConfigStorageSecurityMode configStorageSecurityMode) {
            // Null falls back to PLAIN instead of being stored.
            this.configStorageSecurityMode = configStorageSecurityMode == null ? ConfigStorageSecurityMode.PLAIN : configStorageSecurityMode;
            return this;
        }

        /**
         * Zero is accepted and, per the message, disables the init timeout; a negative value
         * throws.
         */
        public Builder initTimeoutMs(long initTimeoutMs) {
            if (initTimeoutMs < 0L) {
                throw new IllegalArgumentException("initTimeoutMs must be >= 0; 0 disables timeout control");
            }
            this.initTimeoutMs = initTimeoutMs;
            return this;
        }

        public Builder persistentReportQueueEnabled(boolean persistentReportQueueEnabled) {
            this.persistentReportQueueEnabled = persistentReportQueueEnabled;
            return this;
        }

        /**
         * No cross-field check happens here, so any URL that was never set stays null in the
         * config.
         */
        public AdSdkConfig build() {
            return new AdSdkConfig(this);
        }
    }
}
