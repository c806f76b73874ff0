/*
 * Wraps another store and writes each value as a fixed prefix followed by the cipher's output,
 * reversing this on read. Keys, presence checks and removal pass through unchanged.
 */
package com.ixlabex.trustads.sdk.storage;

/**
 * 加密存储装饰器。
 */
public final class EncryptedKeyValueStore implements KeyValueStore {
    private static final String PREFIX = "enc:v1:";

    private final KeyValueStore delegate;
    private final ValueCipher cipher;

    public EncryptedKeyValueStore(KeyValueStore delegate, ValueCipher cipher) {
        this.delegate = delegate;
        this.cipher = cipher;
    }

    @Override
    public boolean contains(String key) {
        return delegate.contains(key);
    }

    /**
     * Values written directly through the returned store lack the prefix, so getString here
     * returns null for them.
     */
    public KeyValueStore getDelegate() {
        return delegate;
    }

    @Override
    public String getString(String key) {
        String raw = delegate.getString(key);
        if (raw == null) {
            return null;
        }
        // A value without the prefix, or one that fails to decrypt, reads as null even though
        // contains still reports true.
        if (!raw.startsWith(PREFIX)) {
            return null;
        }
        try {
            return cipher.decrypt(raw.substring(PREFIX.length()));
        } catch (Exception ignored) {
            return null;
        }
    }

    @Override
    public void putString(String key, String value) {
        if (value == null) {
            remove(key);
            return;
        }
        try {
            delegate.putString(key, PREFIX + cipher.encrypt(value));
        } catch (Exception ex) {
            throw new IllegalStateException("encrypt storage value failed", ex);
        }
    }

    @Override
    public void remove(String key) {
        delegate.remove(key);
    }
}
