/*
 * Persists each key as its own UTF-8 text file in one directory, and every operation synchronizes
 * on the instance. Writes go to a temporary sibling file that is then renamed over the target,
 * with a direct write to the target if the rename fails. I/O errors are swallowed: reads return
 * null and writes fail silently.
 */
package com.ixlabex.trustads.sdk.storage;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * 基于文件系统的键值存储实现。
 */
public final class FileKeyValueStore implements KeyValueStore {
    private final File directory;

    public FileKeyValueStore(File directory) {
        this.directory = directory;
        if (!directory.exists()) {
            directory.mkdirs();
        }
    }

    @Override
    public synchronized boolean contains(String key) {
        return fileForKey(key).exists();
    }

    @Override
    public synchronized String getString(String key) {
        File file = fileForKey(key);
        // A missing file and a read error both yield null, the same result as an absent key.
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream inputStream = new FileInputStream(file);
             ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            return output.toString(StandardCharsets.UTF_8.name());
        } catch (IOException ignored) {
            return null;
        }
    }

    @Override
    public synchronized void putString(String key, String value) {
        if (value == null) {
            remove(key);
            return;
        }
        File target = fileForKey(key);
        // The temporary name appends ".tmp" to the target name, so it sits in the same directory
        // and can never match another key's ".txt" file.
        File temp = new File(directory, target.getName() + ".tmp");
        try {
            try (FileOutputStream outputStream = new FileOutputStream(temp, false)) {
                outputStream.write(value.getBytes(StandardCharsets.UTF_8));
                outputStream.flush();

                // Fall back to writing the target directly when the rename fails.
                if (!temp.renameTo(target)) {
                    try (FileOutputStream fallback = new FileOutputStream(target, false)) {
                        fallback.write(value.getBytes(StandardCharsets.UTF_8));
                    }
                    temp.delete();
                }
            }
        } catch (IOException ignored) {
            // The caller is not told about the failure; only the temporary file is removed.
            temp.delete();
        }
    }

    @Override
    public synchronized void remove(String key) {
        fileForKey(key).delete();
    }

    /**
     * URL-safe Base64 keeps any key free of path separators; for example, key "ab" encodes to
     * "YWI=" and becomes the file "YWI=.txt".
     */
    private File fileForKey(String key) {
        String encoded = Base64.encodeToString(key.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
        return new File(directory, encoded + ".txt");
    }
}
