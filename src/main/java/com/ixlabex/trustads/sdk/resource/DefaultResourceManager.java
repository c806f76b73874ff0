/*
 * Groups release handles under string keys so that one key's group, or every group at once, can be
 * released. Each public method synchronizes on the instance, so tracking, cancelling and releasing
 * never interleave.
 */
package com.ixlabex.trustads.sdk.resource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 默认线程安全资源管理器。
 */
public final class DefaultResourceManager implements ResourceManager {
    /**
     * Each key maps to its handles in the order they were tracked; a handle tracked twice is
     * released twice.
     */
    private final Map<String, List<ResourceHandle>> handles = new HashMap<>();

    @Override
    public synchronized void track(String key, ResourceHandle handle) {
        handles.computeIfAbsent(key, ignored -> new ArrayList<>()).add(handle);
    }

    @Override
    public synchronized void cancel(String key) {
        List<ResourceHandle> values = handles.remove(key);
        if (values == null) {
            return;
        }
        for (ResourceHandle handle : values) {
            handle.release();
        }
    }

    @Override
    public synchronized void releaseAll() {
        for (List<ResourceHandle> values : handles.values()) {
            for (ResourceHandle handle : values) {
                handle.release();
            }
        }
        handles.clear();
    }
}
