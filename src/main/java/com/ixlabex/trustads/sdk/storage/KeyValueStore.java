/*
 * String-only key-value contract that every store in this package implements.
 */
package com.ixlabex.trustads.sdk.storage;

/**
 * SDK 键值存储抽象。
 */
public interface KeyValueStore {
    String getString(String key);

    void putString(String key, String value);

    void remove(String key);

    boolean contains(String key);
}
