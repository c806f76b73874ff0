/*
 * Builds a store from a backend choice and a security mode. The plain store is either a file
 * directory or a preferences file named by the namespace. Encrypted mode wraps that store in the
 * prefixing decorator with a keystore cipher.
 */
package com.ixlabex.trustads.sdk.storage;

import android.content.Context;

import java.io.File;

/**
 * KeyValueStore 创建工厂。
 */
public final class KeyValueStoreFactory {
    private KeyValueStoreFactory() {
    }

    public static KeyValueStore create(
            Context context,
            StorageBackend backend,
            StorageSecurityMode securityMode,
            String namespace
    ) {
        // Only encrypted mode gets a cipher; namespace "ads" yields the alias "adsdk_ads_aes_key",
        // while a null namespace uses the default alias.
        ValueCipher cipher = securityMode == StorageSecurityMode.ENCRYPTED
                ? new AndroidKeystoreAesGcmCipher(
                namespace == null ? "adsdk_storage_aes_key" : "adsdk_" + namespace + "_aes_key"
        ) : null;
        return create(context, backend, securityMode, namespace, cipher);
    }

    public static KeyValueStore createPlain(Context context, StorageBackend backend, String namespace) {
        // A null backend means preferences and a null namespace means "adsdk_storage"; the file
        // backend uses a subdirectory of the app's files directory named after the namespace.
        StorageBackend resolvedBackend = backend == null ? StorageBackend.SHARED_PREFERENCES : backend;
        String resolvedNamespace = namespace == null ? "adsdk_storage" : namespace;
        KeyValueStore base;
        if (resolvedBackend == StorageBackend.FILE) {
            File file = new File(context.getFilesDir(), resolvedNamespace);
            base = new FileKeyValueStore(file);
        } else {
            base = new SharedPreferencesKeyValueStore(context, resolvedNamespace);
        }
        return base;
    }

    public static KeyValueStore create(
            Context context,
            StorageBackend backend,
            StorageSecurityMode securityMode,
            String namespace,
            ValueCipher cipher
    ) {
        KeyValueStore base = createPlain(context, backend, namespace);

        // Any mode other than encrypted, including null, returns the plain store.
        if (securityMode == StorageSecurityMode.ENCRYPTED) {
            if (cipher == null) {
                throw new IllegalArgumentException("cipher required for encrypted storage");
            }
            return new EncryptedKeyValueStore(base, cipher);
        }
        return base;
    }
}
