/*
 * Immutable snapshot of remote SDK settings: version, global config, slot list, kill switch, fetch
 * time and a complete-snapshot flag. The constructor replaces a null global config, slot list or
 * kill switch with defaults, so those getters never return null. The version is kept as given and
 * may be null.
 */
package com.ixlabex.trustads.sdk.config;

import com.ixlabex.trustads.sdk.adapter.api.SlotConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SdkRemoteConfig {
    private final String version;
    private final GlobalConfig global;
    private final List<SlotConfig> slots;
    private final KillSwitchConfig killSwitch;
    private final long fetchedAt;
    private final boolean completeSnapshot;

    public SdkRemoteConfig(String version,
                           GlobalConfig global,
                           List<SlotConfig> slots,
                           KillSwitchConfig killSwitch,
                           long fetchedAt) {
        // This shorthand marks the snapshot as complete.
        this(version, global, slots, killSwitch, fetchedAt, true);
    }

    public SdkRemoteConfig(String version,
                           GlobalConfig global,
                           List<SlotConfig> slots,
                           KillSwitchConfig killSwitch,
                           long fetchedAt,
                           boolean completeSnapshot) {
        this.version = version;
        this.global = global == null ? GlobalConfig.defaults() : global;
        // The slot list is copied and wrapped unmodifiable, so later changes to the caller's list
        // do not show here; the SlotConfig objects themselves are shared.
        this.slots = slots == null
                ? Collections.<SlotConfig>emptyList()
                : Collections.unmodifiableList(new ArrayList<SlotConfig>(slots));
        this.killSwitch = killSwitch == null ? KillSwitchConfig.empty() : killSwitch;
        this.fetchedAt = fetchedAt;
        // The flag is only stored here; nothing in this class acts on it.
        this.completeSnapshot = completeSnapshot;
    }

    public long getFetchedAt() {
        return fetchedAt;
    }

    public GlobalConfig getGlobal() {
        return global;
    }

    public KillSwitchConfig getKillSwitch() {
        return killSwitch;
    }

    public List<SlotConfig> getSlots() {
        return slots;
    }

    public String getVersion() {
        return version;
    }

    public boolean isCompleteSnapshot() {
        return completeSnapshot;
    }
}
