/*
 * Keeps the current configuration snapshot and serves it from a local override, memory, the store,
 * or a remote fetch. The constructor reads the store once to seed the snapshot. Both
 * loadSlotCacheFirst and refresh go through fetch, which allows only one outstanding fetch per key
 * under fetchLock and parks callers' callbacks in inFlight. completeFetchSuccess or
 * completeFetchFailure then removes the key and notifies every parked callback outside the lock. A
 * successful fetch publishes a REMOTE snapshot and writes it to the store, merging a per-slot
 * response into the existing slot list. resolveSlot reads the snapshot synchronously, applies the
 * kill switch and filters the slot's sources.
 */
package com.ixlabex.trustads.sdk.config;

import android.content.Context;

import com.ixlabex.trustads.sdk.adapter.api.SlotConfig;
import com.ixlabex.trustads.sdk.api.AdSource;
import com.ixlabex.trustads.sdk.api.AdType;
import com.ixlabex.trustads.sdk.api.LogLevel;
import com.ixlabex.trustads.sdk.diagnostics.Diagnostics;
import com.ixlabex.trustads.sdk.diagnostics.LogEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 配置管理器。
 * <p>
 * 管理远端配置的获取与缓存。
 * <br>
 * 方法：{@link #refresh(Context, ConfigRefreshCallback)}、{@link #snapshot()}、{@link #resolveSlot(String, AdType, String)}。
 */
public final class ConfigManager {

    /**
     * 配置刷新回调。
     */
    public interface ConfigRefreshCallback {

        /**
         * 刷新完成回调。
         *
         * @param snapshot 配置快照
         */
        void onComplete(ConfigSnapshot snapshot);

    }

    /**
     * The published snapshot; the constructor sets it and every later write stores a newly built
     * non-null snapshot.
     */
    private final AtomicReference<ConfigSnapshot> current;

    /**
     * When non-null, snapshot() returns this instead of current, and fetch answers with it without
     * calling the fetcher.
     */
    private final AtomicReference<SdkRemoteConfig> localOverride = new AtomicReference<>();

    private final ConfigStore store;

    private final RemoteConfigFetcher fetcher;

    private final Diagnostics diagnostics;

    private final SdkRemoteConfig empty;

    /**
     * Guards inFlight; the two completion methods also publish and persist the fetched config
     * while holding it.
     */
    private final Object fetchLock = new Object();

    /**
     * Maps a fetch key (ALL_SLOTS_KEY for a whole-config refresh, otherwise the trimmed slot id)
     * to the callbacks waiting on it. A present key means a fetch is outstanding, even when its
     * list is empty because the caller passed a null callback.
     */
    private final Map<String, List<ConfigRefreshCallback>> inFlight = new HashMap<>();

    private static final String ALL_SLOTS_KEY = "*";

    /**
     * A null store falls back to an in-memory one. A null fetcher makes every fetch answer with
     * the best available snapshot. diagnostics is dereferenced whenever something is logged.
     */
    public ConfigManager(ConfigStore store, RemoteConfigFetcher fetcher, Diagnostics diagnostics) {
        this.store = store == null ? new InMemoryConfigStore() : store;
        this.fetcher = fetcher;
        this.diagnostics = diagnostics;
        this.empty = createEmpty();
        // A read failure is logged and treated as no stored config, so the manager starts with an
        // EMPTY snapshot.
        SdkRemoteConfig stored = readStoredConfig();
        this.current = new AtomicReference<>(new ConfigSnapshot(stored == null ? ConfigSource.EMPTY : ConfigSource.CACHE,
                stored == null ? empty : stored));
    }

    /**
     * A blank slot id means a whole-config refresh. Otherwise the request is served from memory
     * when the slot is present or an override is set, and fetches only on a miss.
     */
    public void loadSlotCacheFirst(Context context, String slotId, ConfigRefreshCallback callback) {
        if (isBlank(slotId)) {
            refresh(context, callback);
            return;
        }
        ConfigSnapshot snapshot = snapshot();
        if (hasSlot(snapshot, slotId) || localOverride.get() != null) {
            logCacheEvent("config_slot_cache_hit", slotId, snapshot);
            notifyCallback(callback, snapshot);
            return;
        }
        logCacheEvent("config_slot_cache_miss", slotId, snapshot);
        // Passing requireSlot as true makes fetch check again under the lock, so a fetch that
        // finished after the check above is served from memory instead of fetching again.
        fetch(context, slotId, true, callback);
    }

    private void fetch(final Context context,
                       final String slotId,
                       boolean requireSlot,
                       final ConfigRefreshCallback callback) {
        // The override also replaces current, so later readers of current see the same snapshot
        // the callback got.
        SdkRemoteConfig override = localOverride.get();
        if (override != null) {
            ConfigSnapshot snapshot = new ConfigSnapshot(ConfigSource.LOCAL_OVERRIDE, override);
            current.set(snapshot);
            notifyCallback(callback, snapshot);
            return;
        }
        if (fetcher == null) {
            notifyCallback(callback, bestAvailableSnapshot());
            return;
        }
        // Trimming makes " home " and "home" share one fetch.
        final String key = isBlank(slotId) ? ALL_SLOTS_KEY : slotId.trim();
        boolean shouldFetch = false;
        ConfigSnapshot immediate = null;
        // The first caller for a key creates the waiter list and becomes the one that fetches.
        // Later callers only append their callback and return, and whoever completes the fetch
        // notifies them.
        synchronized (fetchLock) {
            if (requireSlot && hasSlot(current.get(), slotId)) {
                immediate = current.get();
            } else {
                List<ConfigRefreshCallback> waiters = inFlight.get(key);
                if (waiters == null) {
                    waiters = new ArrayList<>();
                    inFlight.put(key, waiters);
                    shouldFetch = true;
                }
                if (callback != null) {
                    waiters.add(callback);
                }
            }
        }
        if (immediate != null) {
            logCacheEvent("config_slot_cache_hit", slotId, immediate);
            notifyCallback(callback, immediate);
            return;
        }
        if (!shouldFetch) {
            return;
        }
        try {
            // Both outcomes route to the shared completion methods by key, so every waiter parked
            // under that key is released.
            ConfigFetchCallback fetchCallback = new ConfigFetchCallback() {
                @Override
                public void onSuccess(SdkRemoteConfig config) {
                    completeFetchSuccess(key, slotId, config);
                }

                @Override
                public void onFailure(Throwable error) {
                    completeFetchFailure(key, error);
                }
            };
            // A blank slot id uses the whole-config fetch and the trimmed id uses the per-slot
            // fetch. This choice decides whether completion replaces the config or merges slots.
            if (isBlank(slotId)) {
                fetcher.fetch(context, fetchCallback);
            } else {
                fetcher.fetch(context, slotId.trim(), fetchCallback);
            }
        } catch (Throwable error) {
            // A synchronous throw still drains the waiters. If the fetcher had already reported an
            // outcome, the key is gone and this call does nothing.
            completeFetchFailure(key, error);
        }
    }

    public void refresh(Context context, ConfigRefreshCallback callback) {
        refresh(context, null, callback);
    }

    /**
     * requireSlot is false, so this fetches, or joins a pending fetch, even when the slot is
     * already cached.
     */
    public void refresh(Context context, String slotId, ConfigRefreshCallback callback) {
        fetch(context, slotId, false, callback);
    }

    /**
     * 解析广告位配置。
     */
    public SlotConfig resolveSlot(String slotId, AdType type, String deviceId) {
        // Checks run in a fixed order: SDK switch, disabled ad type, blacklisted device, then slot
        // lookup, then sources. The first failing check throws its ConfigException code.
        SdkRemoteConfig config = snapshot().getConfig();
        if (!config.getGlobal().isSdkEnabled()) {
            throw new ConfigException(20001, "sdk disabled by remote config");
        }
        if (config.getKillSwitch().getDisabledAdTypes().contains(type)) {
            throw new ConfigException(20001, "ad type disabled: " + type);
        }
        if (deviceId != null && config.getKillSwitch().getBlacklistDevices().contains(deviceId)) {
            throw new ConfigException(20001, "device blacklisted");
        }

        // The loop stops at the first slot matching both id and type. sameIdSlot only tells a type
        // mismatch (10001) apart from a missing slot (10002). For example, slots [(a, BANNER)] and
        // a request for (a, INTERSTITIAL) gives 10001 "expected BANNER". slotId is compared as
        // given, without trimming.
        SlotConfig matched = null;
        SlotConfig sameIdSlot = null;
        for (SlotConfig slot : config.getSlots()) {
            if (slot.getSlotId().equals(slotId)) {
                sameIdSlot = slot;
            }
            if (slot.getSlotId().equals(slotId) && slot.getAdType() == type) {
                matched = slot;
                break;
            }
        }
        if (matched == null) {
            if (sameIdSlot != null) {
                throw new ConfigException(10001,
                        "slot type mismatch: expected " + sameIdSlot.getAdType() + " but requested " + type);
            }
            throw new ConfigException(10002, "slot not found: " + slotId);
        }

        // A source is kept only if its priority passes AdSource.isEnabledPriority and its name is
        // not in the kill switch's disabled sources. Kept sources are rebuilt as new AdSource
        // objects.
        List<AdSource> enabledSources = new ArrayList<>();
        for (AdSource source : matched.getSources()) {
            if (AdSource.isEnabledPriority(source.getPriority())
                    && !config.getKillSwitch().getDisabledSources().contains(source.getSource())) {
                enabledSources.add(new AdSource(source.getSource(), source.getMediaId(),
                        source.getSourceSlotId(), source.getPriority(), source.getTimeoutMs()));
            }
        }
        // Sorts by ascending priority, so priorities 3, 1, 2 become 1, 2, 3. Collections.sort is
        // stable, so equal priorities keep their config order.
        Collections.sort(enabledSources, Comparator.comparingInt(AdSource::getPriority));
        if (enabledSources.isEmpty()) {
            throw new ConfigException(10006, "no enabled source for slot: " + slotId);
        }
        return matched.withSources(enabledSources);
    }

    /**
     * 设置本地覆盖配置。
     */
    public void setLocalOverride(SdkRemoteConfig config) {
        // Setting an override publishes it at once. Clearing it reverts current to the stored
        // config, or to empty, only if current still holds an override snapshot.
        localOverride.set(config);
        if (config != null) {
            current.set(new ConfigSnapshot(ConfigSource.LOCAL_OVERRIDE, config));
        } else {
            ConfigSnapshot previous = current.get();
            if (previous != null && previous.getSource() == ConfigSource.LOCAL_OVERRIDE) {
                SdkRemoteConfig stored = readStoredConfig();
                // compareAndSet leaves current alone if another thread, such as a completing
                // fetch, replaced it since it was read.
                current.compareAndSet(previous, new ConfigSnapshot(stored == null ? ConfigSource.EMPTY : ConfigSource.CACHE,
                        stored == null ? empty : stored));
            }
        }
    }

    public ConfigSnapshot snapshot() {
        SdkRemoteConfig override = localOverride.get();
        // The override is read first, so a newly set override is returned even if current has not
        // yet been replaced.
        ConfigSnapshot snapshot = override == null ? current.get() : new ConfigSnapshot(ConfigSource.LOCAL_OVERRIDE, override);
        return snapshot == null ? new ConfigSnapshot(ConfigSource.EMPTY, empty) : snapshot;
    }

    private static SdkRemoteConfig createEmpty() {
        // No slots, default globals, an empty kill switch, a timestamp taken at construction, and
        // a false complete-snapshot flag.
        return new SdkRemoteConfig("empty-1", GlobalConfig.defaults(), java.util.Collections.<SlotConfig>emptyList(),
                KillSwitchConfig.empty(), System.currentTimeMillis(), false);
    }

    /**
     * Returns current when it is not EMPTY. Otherwise it reads the store again and publishes any
     * result as CACHE, and falls back to the EMPTY snapshot.
     */
    private ConfigSnapshot bestAvailableSnapshot() {
        ConfigSnapshot snapshot = current.get();
        if (snapshot != null && snapshot.getSource() != ConfigSource.EMPTY) {
            return snapshot;
        }
        SdkRemoteConfig stored = readStoredConfig();
        if (stored != null) {
            ConfigSnapshot cacheSnapshot = new ConfigSnapshot(ConfigSource.CACHE, stored);
            current.set(cacheSnapshot);
            return cacheSnapshot;
        }
        return snapshot == null ? new ConfigSnapshot(ConfigSource.EMPTY, empty) : snapshot;
    }

    private void completeFetchSuccess(String key, String slotId, SdkRemoteConfig config) {
        ConfigSnapshot snapshot;
        List<ConfigRefreshCallback> waiters;
        synchronized (fetchLock) {
            // Removing the key ends deduplication for it. A null list means this key was already
            // completed, so a repeated completion is ignored.
            waiters = inFlight.remove(key);
            if (waiters == null) {
                return;
            }
            SdkRemoteConfig override = localOverride.get();
            // An override set while the fetch ran wins. The fetched config is then neither
            // published nor written to the store.
            if (override != null) {
                snapshot = new ConfigSnapshot(ConfigSource.LOCAL_OVERRIDE, override);
            } else {
                SdkRemoteConfig merged = isBlank(slotId)
                        ? safeConfig(config)
                        : mergeSlotResponse(config);
                snapshot = new ConfigSnapshot(ConfigSource.REMOTE, merged);
                current.set(snapshot);
                writeStoredConfig(merged);
            }
        }
        // Notifying after the lock is released means a callback that starts another fetch for the
        // same key creates a fresh inFlight entry.
        notifyCallbacks(waiters, snapshot);
    }

    private void completeFetchFailure(String key, Throwable error) {
        List<ConfigRefreshCallback> waiters;
        ConfigSnapshot snapshot;
        // Logged for every failure, even a repeated one that finds no waiters. A null error gives
        // an empty message.
        diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.WARN, "config_fetch_failed")
                .message(error == null ? "" : error.getMessage())
                .error(error)
                .build());
        synchronized (fetchLock) {
            waiters = inFlight.remove(key);
            if (waiters == null) {
                return;
            }
            // Waiters get the cached or empty snapshot rather than an error, so their callbacks
            // always receive a snapshot.
            snapshot = bestAvailableSnapshot();
        }
        notifyCallbacks(waiters, snapshot);
    }

    private SdkRemoteConfig readStoredConfig() {
        try {
            return store.read();
        } catch (Throwable error) {
            diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.WARN, "config_cache_read_failed")
                    .message(error.getMessage())
                    .error(error)
                    .build());
            return null;
        }
    }

    private void writeStoredConfig(SdkRemoteConfig config) {
        try {
            store.write(config);
        } catch (Throwable error) {
            diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.WARN, "config_cache_write_failed")
                    .message(error.getMessage())
                    .error(error)
                    .build());
        }
    }

    /**
     * Builds the merged config from a base: current unless it is EMPTY, then the store, then
     * empty. Fetched slots replace every base slot with the same id and are appended at the end,
     * so base [a, b] and fetched [b'] give [a, b']. With a base present, its global settings and
     * kill switch are kept. fetchedAt always comes from the response.
     */
    private SdkRemoteConfig mergeSlotResponse(SdkRemoteConfig fetched) {
        if (fetched == null) {
            return safeConfig(snapshot().getConfig());
        }
        ConfigSnapshot snapshot = current.get();
        SdkRemoteConfig base = snapshot != null && snapshot.getSource() != ConfigSource.EMPTY
                ? snapshot.getConfig()
                : null;
        if (base == null) {
            base = readStoredConfig();
        }
        boolean hasBase = base != null;
        if (base == null) {
            base = empty;
        }
        List<SlotConfig> slots = new ArrayList<>();
        if (base != null) {
            slots.addAll(base.getSlots());
        }
        for (SlotConfig fetchedSlot : fetched.getSlots()) {
            // Iterating backwards lets remove(index) drop duplicates without skipping the element
            // that shifts into the freed position.
            for (int index = slots.size() - 1; index >= 0; index--) {
                if (slots.get(index).getSlotId().equals(fetchedSlot.getSlotId())) {
                    slots.remove(index);
                }
            }
            slots.add(fetchedSlot);
        }
        // A response version of "unknown" keeps the base version when there is a real base.
        // Otherwise the response version is used.
        String version = "unknown".equals(fetched.getVersion()) && hasBase
                ? base.getVersion()
                : fetched.getVersion();
        return new SdkRemoteConfig(
                version,
                hasBase ? base.getGlobal() : fetched.getGlobal(),
                slots,
                hasBase ? base.getKillSwitch() : fetched.getKillSwitch(),
                fetched.getFetchedAt(),
                hasBase && base.isCompleteSnapshot());
    }

    private SdkRemoteConfig safeConfig(SdkRemoteConfig config) {
        return config == null ? empty : config;
    }

    private void notifyCallbacks(List<ConfigRefreshCallback> callbacks, ConfigSnapshot snapshot) {
        if (callbacks == null) {
            return;
        }
        for (ConfigRefreshCallback callback : callbacks) {
            notifyCallback(callback, snapshot);
        }
    }

    /**
     * Exceptions from a callback are caught and logged, so in notifyCallbacks one failing callback
     * does not stop the rest from being notified.
     */
    private void notifyCallback(ConfigRefreshCallback callback, ConfigSnapshot snapshot) {
        if (callback == null) {
            return;
        }
        try {
            callback.onComplete(snapshot);
        } catch (Throwable error) {
            diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.WARN, "config_callback_failed")
                    .message(error.getMessage())
                    .error(error)
                    .build());
        }
    }

    /**
     * The argument is trimmed but stored slot ids are not, and null slot entries are skipped.
     */
    private static boolean hasSlot(ConfigSnapshot snapshot, String slotId) {
        if (snapshot == null || snapshot.getConfig() == null || isBlank(slotId)) {
            return false;
        }
        for (SlotConfig slot : snapshot.getConfig().getSlots()) {
            if (slot != null && slotId.trim().equals(slot.getSlotId())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private void logCacheEvent(String eventName, String slotId, ConfigSnapshot snapshot) {
        diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.DEBUG, eventName)
                .message("source=" + (snapshot == null ? ConfigSource.EMPTY : snapshot.getSource()))
                .slotId(slotId)
                .build());
    }

}
