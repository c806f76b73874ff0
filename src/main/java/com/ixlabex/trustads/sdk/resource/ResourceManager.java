/*
 * Contract for tracking handles per key and releasing one key's group or all groups.
 */
package com.ixlabex.trustads.sdk.resource;

/**
 * 资源管理能力接口。
 */
public interface ResourceManager {
    void track(String key, ResourceHandle handle);

    void cancel(String key);

    void releaseAll();
}
