/*
 * Maps the store contract onto a private preferences file from the application context, named by
 * the namespace or a default.
 */
package com.ixlabex.trustads.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 默认基于 SharedPreferences 的键值存储实现。
 */
public final class SharedPreferencesKeyValueStore implements KeyValueStore {
    private static final String DEFAULT_NAME = "adsdk_storage";

    private final SharedPreferences preferences;

    public SharedPreferencesKeyValueStore(Context context) {
        this(context, DEFAULT_NAME);
    }

    public SharedPreferencesKeyValueStore(Context context, String namespace) {
        String name = namespace == null ? DEFAULT_NAME : namespace;
        this.preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    @Override
    public void putString(String key, String value) {
        if (value == null) {
            remove(key);
            return;
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // write failures are not reported.
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Unlike putString, this commits synchronously and returns whether the write reached disk; a
     * null value removes the key.
     */
    public boolean putStringSync(String key, String value) {
        if (value == null) {
            return preferences.edit().remove(key).commit();
        }
        return preferences.edit().putString(key, value).commit();
    }

    @Override
    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    @Override
    public boolean contains(String key) {
        return preferences.contains(key);
    }
}
