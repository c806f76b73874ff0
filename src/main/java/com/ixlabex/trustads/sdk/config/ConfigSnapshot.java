/*
 * Pairs a configuration with the source it came from. ConfigManager publishes and reads it as a
 * single reference, so both values are always seen together.
 */
package com.ixlabex.trustads.sdk.config;

/**
 * 配置快照。
 */
public final class ConfigSnapshot {

    private final ConfigSource source;

    private final SdkRemoteConfig config;

    public ConfigSnapshot(ConfigSource source, SdkRemoteConfig config) {
        this.source = source;
        this.config = config;
    }

    /**
     * 获取远端全量配置。
     *
     * @return 远端全量配置
     */
    public SdkRemoteConfig getConfig() {
        return config;
    }

    /**
     * 获取配置来源。
     *
     * @return 配置来源
     */
    public ConfigSource getSource() {
        return source;
    }

}
