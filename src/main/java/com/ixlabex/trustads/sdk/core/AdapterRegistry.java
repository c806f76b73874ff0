package com.ixlabex.trustads.sdk.core;

import com.ixlabex.trustads.sdk.adapter.api.ChannelAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 渠道名到运行时适配器的注册表。
 */
public final class AdapterRegistry {
    /**
     * The map is keyed by getChannel() exactly as returned. Only blank channels are rejected, and
     * keys are not trimmed.
     */
    private static final ConcurrentHashMap<String, ChannelAdapter> ADAPTERS =
            new ConcurrentHashMap<String, ChannelAdapter>();

    private AdapterRegistry() {
    }

    public static List<ChannelAdapter> all() {
        return new ArrayList<ChannelAdapter>(ADAPTERS.values());
    }

    public static void clear() {
        Iterator<String> iterator = ADAPTERS.keySet().iterator();
        while (iterator.hasNext()) {
            ChannelAdapter adapter = ADAPTERS.remove(iterator.next());
            if (adapter != null) {
                adapter.destroy();
            }
        }
    }

    public static ChannelAdapter get(String channel) {
        return ADAPTERS.get(channel);
    }

    public static void register(ChannelAdapter adapter) {
        // A null adapter, or a null or blank channel, is rejected before anything is stored.
        if (adapter == null || adapter.getChannel() == null
                || adapter.getChannel().trim().isEmpty()) {
            throw new IllegalArgumentException("adapter channel is required");
        }
        ChannelAdapter previous =
                ADAPTERS.put(adapter.getChannel(), adapter);
        // Replacing a channel destroys the old adapter. Re-registering the same instance leaves it
        // alive.
        if (previous != null && previous != adapter) {
            previous.destroy();
        }
    }

    public static void unregister(String channel) {
        ChannelAdapter adapter = ADAPTERS.remove(channel);
        if (adapter != null) {
            adapter.destroy();
        }
    }

    /** 原子卸载：仅当该渠道当前注册的仍是同一适配器时才移除并销毁。 */
    public static boolean unregisterIfSame(String channel, ChannelAdapter adapter) {
        if (channel == null || adapter == null) {
            return false;
        }
        // The entry is removed only if the channel still maps to this adapter. An adapter that
        // replaced it concurrently is left alone.
        boolean removed = ADAPTERS.remove(channel, adapter);
        if (removed) {
            adapter.destroy();
        }
        return removed;
    }
}
