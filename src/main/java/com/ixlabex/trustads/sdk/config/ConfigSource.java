package com.ixlabex.trustads.sdk.config;

/**
 * 配置来源。
 */
public enum ConfigSource {

    /**
     * 本地覆盖配置。
     */
    LOCAL_OVERRIDE,

    /**
     * 远端配置。
     */
    REMOTE,

    /**
     * 缓存配置。
     */
    CACHE,

    /**
     * 默认配置。
     */
    EMPTY

}
