/*
 * Immutable privacy settings: three opt-in switches for device id, location and installed-app use,
 * plus optional host callbacks that supply the device id and the installed package list. Every
 * value is fixed in a constructor and only read back through getters. Nothing here checks a switch
 * against its provider, so a switch can be true while the matching provider is null. The
 * disabled() factory turns every switch off and leaves both providers null.
 */
package com.ixlabex.trustads.sdk.api;

import android.content.Context;

import java.util.List;

/**
 * Explicit privacy switches for each collection channel.
 */
public final class PrivacyConfig {

    /**
     * Host-provided device id.
     */
    public interface DeviceIdProvider {
        /**
         * Gets the Context so the host can read the id from Android APIs; the returned string is
         * used as given, and nothing here checks it.
         */
        String getDeviceId(Context context);
    }

    /**
     * Host-provided list of installed app package names.
     */
    public interface InstalledAppsProvider {
        List<String> getInstalledPackageNames(Context context);
    }

    private final boolean canCollectDeviceId;
    private final boolean canCollectLocation;
    private final boolean canUseInstalledApps;
    private final DeviceIdProvider deviceIdProvider;
    private final InstalledAppsProvider installedAppsProvider;

    public PrivacyConfig(boolean canCollectDeviceId,
                         boolean canCollectLocation,
                         boolean canUseInstalledApps,
                         DeviceIdProvider deviceIdProvider) {
        // The four-argument form leaves installedAppsProvider null, so callers of
        // getInstalledAppsProvider must handle null even when canUseInstalledApps is true.
        this(canCollectDeviceId, canCollectLocation, canUseInstalledApps, deviceIdProvider, null);
    }

    public PrivacyConfig(boolean canCollectDeviceId,
                         boolean canCollectLocation,
                         boolean canUseInstalledApps,
                         DeviceIdProvider deviceIdProvider,
                         InstalledAppsProvider installedAppsProvider) {
        this.canCollectDeviceId = canCollectDeviceId;
        this.canCollectLocation = canCollectLocation;
        this.canUseInstalledApps = canUseInstalledApps;
        this.deviceIdProvider = deviceIdProvider;
        this.installedAppsProvider = installedAppsProvider;
    }

    public static PrivacyConfig disabled() {
        // Delegates to the four-argument constructor, so both providers come back null as well as
        // all three switches being false.
        return new PrivacyConfig(false, false, false, null);
    }

    public boolean canCollectDeviceId() {
        return canCollectDeviceId;
    }

    public boolean canCollectLocation() {
        return canCollectLocation;
    }

    public boolean canUseInstalledApps() {
        return canUseInstalledApps;
    }

    public DeviceIdProvider getDeviceIdProvider() {
        return deviceIdProvider;
    }

    public InstalledAppsProvider getInstalledAppsProvider() {
        return installedAppsProvider;
    }
}
