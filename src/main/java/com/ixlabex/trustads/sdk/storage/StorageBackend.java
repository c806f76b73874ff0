/*
 * Selects preferences or per-key files as the plain storage medium.
 */
package com.ixlabex.trustads.sdk.storage;

/**
 * 存储后端类型。
 */
public enum StorageBackend {
    SHARED_PREFERENCES,
    FILE
}
