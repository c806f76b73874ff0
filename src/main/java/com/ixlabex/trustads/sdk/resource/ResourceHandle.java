/*
 * One-method callback the resource manager calls to free one tracked resource.
 */
package com.ixlabex.trustads.sdk.resource;

/**
 * 可释放资源句柄。
 */
public interface ResourceHandle {
    void release();
}
