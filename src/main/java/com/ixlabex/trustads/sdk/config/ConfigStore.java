package com.ixlabex.trustads.sdk.config;

/**
 * 配置存储接口。
 * <p>
 * 提供配置的存储与读取能力。
 */
public interface ConfigStore {

    /**
     * 读取配置。
     *
     * @return 远端全量配置
     */
    SdkRemoteConfig read();

    /**
     * 写入配置。
     *
     * @param config 远端全量配置
     */
    void write(SdkRemoteConfig config);

}
