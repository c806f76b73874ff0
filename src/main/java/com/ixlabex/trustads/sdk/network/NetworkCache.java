package com.ixlabex.trustads.sdk.network;

/**
 * 网络响应缓存（按 request key 存储）。
 */
public interface NetworkCache {

    /**
     * 读取缓存条目。
     *
     * @return 命中返回 entry；未命中返回 null
     */
    NetworkCacheEntry get(String key);

    /**
     * 写入缓存。
     */
    void put(String key, NetworkResponse response, long ttlMs);

    /**
     * 移除缓存。
     */
    void remove(String key);

    /**
     * 清空缓存。
     */
    void clear();
}
