package com.ixlabex.trustads.sdk.storage;

/**
 * 存储安全模式。
 */
public enum StorageSecurityMode {
    /** 明文存储 */
    PLAIN,
    /** 加密存储 */
    ENCRYPTED
}
