/*
 * Holds SDK-wide settings: SDK on/off, log level, privacy collection, load timeout, report retry,
 * config TTL and process isolation. The constructor validates only the load timeout. defaults()
 * supplies the values ConfigManager uses when it builds its empty configuration.
 */
package com.ixlabex.trustads.sdk.config;

import com.ixlabex.trustads.sdk.api.LogLevel;

/**
 * 全局配置。
 * <p>
 * 包含SDK全局开关、日志等级、隐私采集开关、默认加载超时时长、上报重试策略、默认配置过期时长、进程隔离支持等全局设置。
 */
public final class GlobalConfig {

    private final boolean sdkEnabled;

    private final LogLevel logLevel;

    private final boolean privacyCollectEnabled;

    private final long defaultLoadTimeoutMs;

    private final boolean reportRetryEnabled;

    private final long configTtlMs;

    private final boolean processIsolationEnabled;

    public GlobalConfig(boolean sdkEnabled, LogLevel logLevel, boolean privacyCollectEnabled,
                        long defaultLoadTimeoutMs, boolean reportRetryEnabled, long configTtlMs,
                        boolean processIsolationEnabled) {
        // A negative timeout throws IllegalArgumentException. Zero is accepted and, per the
        // message, turns timeout control off. The other arguments are stored without checks,
        // including a null log level or a negative TTL.
        if (defaultLoadTimeoutMs < 0) {
            throw new IllegalArgumentException("defaultLoadTimeoutMs must be >= 0; 0 disables timeout control");
        }
        this.sdkEnabled = sdkEnabled;
        this.logLevel = logLevel;
        this.privacyCollectEnabled = privacyCollectEnabled;
        this.defaultLoadTimeoutMs = defaultLoadTimeoutMs;
        this.reportRetryEnabled = reportRetryEnabled;
        this.configTtlMs = configTtlMs;
        this.processIsolationEnabled = processIsolationEnabled;
    }

    /**
     * 默认配置。
     *
     * @return 默认配置
     */
    public static GlobalConfig defaults() {
        // SDK enabled, INFO logging, privacy collection on, a 3000 ms load timeout, report retry
        // on, a TTL of 30 * 60 * 1000 = 1,800,000 ms (30 minutes), and process isolation off.
        return new GlobalConfig(true, LogLevel.INFO, true, 3000L, true, 30 * 60 * 1000L, false);
    }

    /**
     * 获取配置过期时长（毫秒）。
     *
     * @return 默认配置过期时长（毫秒）
     */
    public long getConfigTtlMs() {
        return configTtlMs;
    }

    /**
     * 获取默认加载超时时长（毫秒）。
     *
     * @return 默认加载超时时长（毫秒）。0 表示关闭超时控制。
     */
    public long getDefaultLoadTimeoutMs() {
        return defaultLoadTimeoutMs;
    }

    /**
     * 获取日志等级。
     *
     * @return 日志等级
     */
    public LogLevel getLogLevel() {
        return logLevel;
    }

    /**
     * 是否隐私采集。
     *
     * @return 是否隐私采集
     */
    public boolean isPrivacyCollectEnabled() {
        return privacyCollectEnabled;
    }

    /**
     * 是否进程隔离。
     *
     * @return 是否进程隔离
     */
    public boolean isProcessIsolationEnabled() {
        return processIsolationEnabled;
    }

    /**
     * 是否上报重试。
     *
     * @return 是否上报重试
     */
    public boolean isReportRetryEnabled() {
        return reportRetryEnabled;
    }

    /**
     * 是否SDK开关。
     *
     * @return 是否SDK开关
     */
    public boolean isSdkEnabled() {
        return sdkEnabled;
    }

}
