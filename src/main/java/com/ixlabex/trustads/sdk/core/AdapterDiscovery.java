/*
 * Finds adapter providers declared in the host app's manifest meta-data, creates each one by
 * reflection, validates it, and registers the resulting adapters in AdapterRegistry.
 * readDeclarations turns prefixed meta-data keys into a sorted map from channel to provider class.
 * registerAvailable walks that map, calls createIfAvailable for each entry and registers whatever
 * comes back. Failures are logged as adapter_skipped and swallowed, so one bad declaration does
 * not stop the rest or throw to the caller. An adapter that fails validation or registration is
 * destroyed before it is dropped.
 */
package com.ixlabex.trustads.sdk.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ixlabex.trustads.sdk.adapter.api.ChannelAdapter;
import com.ixlabex.trustads.sdk.adapter.api.ChannelAdapterProvider;
import com.ixlabex.trustads.sdk.api.AdStage;
import com.ixlabex.trustads.sdk.api.LogLevel;
import com.ixlabex.trustads.sdk.diagnostics.Diagnostics;
import com.ixlabex.trustads.sdk.diagnostics.LogEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** 内置适配器发现：读取宿主 manifest meta-data 并创建 provider 提供的适配器。 */
final class AdapterDiscovery {
    /**
     * Logged at INFO for each adapter that was created and registered.
     */
    static final String EVENT_DISCOVERED = "adapter_discovered";

    /**
     * Logged at DEBUG when the channel is already registered, and at WARN for every other skip.
     */
    static final String EVENT_SKIPPED = "adapter_skipped";

    private AdapterDiscovery() {
    }

    /**
     * Returns a ready adapter or null. The checks run in this order: the channel is not yet
     * registered, the class loads and implements ChannelAdapterProvider, it builds through a
     * no-argument constructor, its API version is 1, its channel matches, its SDK is available,
     * and the created adapter is non-null with the same channel. The first check that fails
     * decides the reason code.
     */
    private static ChannelAdapter createIfAvailable(String declaredChannel, String providerClass, Diagnostics diagnostics) {
        // An existing registration is left as it is, and its provider class is not even loaded.
        if (AdapterRegistry.get(declaredChannel) != null) {
            log(diagnostics, LogLevel.DEBUG, EVENT_SKIPPED, declaredChannel,
                    "reason=already_registered", null);
            return null;
        }
        final ChannelAdapterProvider provider;
        try {
            // Passing true runs the class's static initializers here, inside the try, so a failing
            // initializer is reported as load_failed instead of escaping.
            Class<?> raw = Class.forName(providerClass, true, AdapterDiscovery.class.getClassLoader());
            if (!ChannelAdapterProvider.class.isAssignableFrom(raw)) {
                skip(diagnostics, declaredChannel, "load_failed",
                        providerClass + " is not a ChannelAdapterProvider", null);
                return null;
            }
            // Needs a no-argument constructor that reflection can call; otherwise the catch below
            // reports load_failed with the class name.
            provider = (ChannelAdapterProvider) raw.getDeclaredConstructor().newInstance();
        } catch (Throwable error) {
            skip(diagnostics, declaredChannel, "load_failed", providerClass, error);
            return null;
        }

        try {
            // Only adapter API 1 is accepted; for example, a provider returning 2 is skipped with
            // "adapterApi=2 | coreApi=1".
            if (provider.apiVersion() != 1) {
                skip(diagnostics, declaredChannel, "api_incompatible",
                        "adapterApi=" + provider.apiVersion() + " | coreApi=1", null);
                return null;
            }
            // equals is called on the declared channel, so a provider that returns a null channel
            // fails this check instead of throwing.
            if (!declaredChannel.equals(provider.channel())) {
                skip(diagnostics, declaredChannel, "load_failed",
                        "provider channel mismatch: " + provider.channel(), null);
                return null;
            }
            if (!provider.isSdkAvailable()) {
                skip(diagnostics, declaredChannel, "sdk_missing", providerClass, null);
                return null;
            }
            ChannelAdapter adapter = provider.create();
            // AdapterRegistry.register keys by adapter.getChannel(), so an adapter reporting a
            // different channel would land under another name; it is rejected and destroyed
            // instead.
            if (adapter == null || !declaredChannel.equals(adapter.getChannel())) {
                destroyQuietly(adapter);
                skip(diagnostics, declaredChannel, "load_failed",
                        "provider created an invalid adapter", null);
                return null;
            }
            return adapter;
        } catch (Throwable error) {
            skip(diagnostics, declaredChannel, "load_failed", providerClass, error);
            return null;
        }
    }

    /**
     * Cleanup for an adapter that will not be kept; errors from destroy are swallowed because the
     * adapter is being discarded anyway.
     */
    private static void destroyQuietly(ChannelAdapter adapter) {
        if (adapter == null) {
            return;
        }
        try {
            adapter.destroy();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Builds an INIT-stage LogEvent and sends it to the diagnostics logger. It does nothing
     * without diagnostics, turns a null message into an empty string, sets the source only when a
     * channel is known, and swallows logging errors so logging cannot break discovery.
     */
    private static void log(Diagnostics diagnostics,
                            LogLevel level,
                            String event,
                            String channel,
                            String message,
                            Throwable error) {
        if (diagnostics == null) {
            return;
        }
        try {
            LogEvent.Builder builder = new LogEvent.Builder(level, event)
                    .stage(AdStage.INIT)
                    .message(message == null ? "" : message)
                    .error(error);
            if (channel != null) {
                builder.source(channel);
            }
            diagnostics.getLogger().log(builder.build());
        } catch (Throwable ignored) {
        }
    }

    /** 只读取 SDK 自有常量键；非法声明被忽略且不让 manifest 解析失败。 */
    public static Map<String, String> readDeclarations(Context context, Diagnostics diagnostics) {
        // A TreeMap keeps the channels sorted by name, so adapters are created and registered in
        // that order.
        Map<String, String> declarations = new TreeMap<>();
        if (context == null) {
            return declarations;
        }
        Bundle metaData;
        // Any PackageManager failure, such as NameNotFoundException, is logged and treated as no
        // declarations.
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info == null ? null : info.metaData;
        } catch (Throwable error) {
            log(diagnostics, LogLevel.WARN, EVENT_SKIPPED, null,
                    "reason=meta_data_unreadable", error);
            return declarations;
        }
        if (metaData == null) {
            return declarations;
        }
        // Example: key "com.ixlabex.trustads.adapter. foo " with value " a.b.FooProvider "
        // gives channel "foo" and provider "a.b.FooProvider". Keys without the prefix are ignored.
        for (String key : metaData.keySet()) {
            if (key == null || !key.startsWith("com.ixlabex.trustads.adapter.")) {
                continue;
            }
            String channel = key.substring(
                    "com.ixlabex.trustads.adapter.".length()).trim();
            // Bundle.getString yields null for a non-string value, so such an entry ends up empty
            // and is dropped.
            String provider = metaData.getString(key);
            provider = provider == null ? "" : provider.trim();
            // A key that is exactly the prefix gives an empty channel and is ignored. If two keys
            // trim to the same channel, whichever the key set yields last wins.
            if (!channel.isEmpty() && !provider.isEmpty()) {
                declarations.put(channel, provider);
            }
        }
        return declarations;
    }

    /** 默认装配入口：发现、创建、注册；已注册的渠道会被跳过。 */
    public static List<ChannelAdapter> registerAvailable(Context context, Diagnostics diagnostics) {
        // Reads the manifest and then delegates; the list holds only adapters that this call
        // registered.
        return registerAvailable(readDeclarations(context, diagnostics), diagnostics);
    }

    private static void skip(Diagnostics diagnostics,
                             String channel,
                             String reason,
                             String detail,
                             Throwable error) {
        // The message has the form "reason=<code>" plus " | detail" when a detail is given; for
        // example, "reason=sdk_missing | a.b.FooProvider".
        log(diagnostics, LogLevel.WARN, EVENT_SKIPPED, channel,
                "reason=" + reason + (detail == null ? "" : " | " + detail), error);
    }

    /** 按显式的渠道 → provider 声明表创建并注册适配器。 */
    public static List<ChannelAdapter> registerAvailable(Map<String, String> declarations,
                                                         Diagnostics diagnostics) {
        if (declarations == null || declarations.isEmpty()) {
            // This empty list is immutable, while the non-empty result below is a new ArrayList.
            return Collections.emptyList();
        }
        List<ChannelAdapter> discovered = new ArrayList<>();
        for (Map.Entry<String, String> entry : declarations.entrySet()) {
            ChannelAdapter adapter = createIfAvailable(
                    entry.getKey(), entry.getValue(), diagnostics);
            if (adapter == null) {
                continue;
            }
            try {
                // register throws on a blank channel, which an explicit map can supply (for
                // example, the channel " "). The new adapter is then destroyed and logged as
                // load_failed, and it is left out of the result.
                AdapterRegistry.register(adapter);
                discovered.add(adapter);
                log(diagnostics, LogLevel.INFO, EVENT_DISCOVERED, entry.getKey(),
                        "provider=" + entry.getValue(), null);
            } catch (Throwable error) {
                destroyQuietly(adapter);
                skip(diagnostics, entry.getKey(), "load_failed", entry.getValue(), error);
            }
        }
        return discovered;
    }
}
