/*
 * Immutable holder for four kill-switch sets: disabled sources, disabled ad types, blacklisted
 * devices and whitelisted apps. The constructor copies each set, so the getters return read-only
 * views that later changes to the caller's sets cannot reach.
 */
package com.ixlabex.trustads.sdk.config;

import com.ixlabex.trustads.sdk.api.AdType;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * KillSwitch 配置。
 */
public final class KillSwitchConfig {

    private final Set<String> blacklistDevices;
    private final Set<AdType> disabledAdTypes;
    private final Set<String> disabledSources;
    private final Set<String> whitelistApps;

    /**
     * The parameters come in a different order from the fields: sources, ad types, devices, then
     * apps.
     */
    public KillSwitchConfig(
            Set<String> disabledSources,
            Set<AdType> disabledAdTypes,
            Set<String> blacklistDevices,
            Set<String> whitelistApps) {
        this.disabledSources = copy(disabledSources);
        this.disabledAdTypes = copy(disabledAdTypes);
        this.blacklistDevices = copy(blacklistDevices);
        this.whitelistApps = copy(whitelistApps);
    }

    /**
     * Null becomes an immutable empty set, and anything else is copied into a new HashSet and
     * wrapped unmodifiable, so no getter ever returns null.
     */
    private static <T> Set<T> copy(Set<T> values) {
        if (values == null) {
            return Collections.emptySet();
        }
        return Collections.unmodifiableSet(new HashSet<T>(values));
    }

    public static KillSwitchConfig empty() {
        return new KillSwitchConfig(Collections.<String>emptySet(),
                Collections.<AdType>emptySet(),
                Collections.<String>emptySet(),
                Collections.<String>emptySet());
    }

    public Set<String> getBlacklistDevices() {
        return blacklistDevices;
    }

    public Set<AdType> getDisabledAdTypes() {
        return disabledAdTypes;
    }

    public Set<String> getDisabledSources() {
        return disabledSources;
    }

    public Set<String> getWhitelistApps() {
        return whitelistApps;
    }
}
