/*
 * Records what device data may be used for ads. It holds three permission flags, a device id and
 * its MD5 form, and a list of installed package names. The ids are stored exactly as passed,
 * whatever the flags say. The package list is copied into a read-only list, so later changes by
 * the caller are not seen and the getter's result cannot be modified.
 */
package com.ixlabex.trustads.sdk.adapter.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PrivacySnapshot {
    private final boolean canCollectDeviceId;
    private final boolean canCollectLocation;
    private final boolean canUseInstalledApps;
    private final String deviceId;
    private final String deviceIdMd5;
    private final List<String> installedPackageNames;

    /**
     * Uses an empty list for installed package names.
     */
    public PrivacySnapshot(boolean canCollectDeviceId, boolean canCollectLocation, boolean canUseInstalledApps,
                           String deviceId, String deviceIdMd5) {
        this(canCollectDeviceId, canCollectLocation, canUseInstalledApps, deviceId, deviceIdMd5,
                Collections.<String>emptyList());
    }

    public PrivacySnapshot(boolean canCollectDeviceId, boolean canCollectLocation, boolean canUseInstalledApps,
                           String deviceId, String deviceIdMd5, List<String> installedPackageNames) {
        this.canCollectDeviceId = canCollectDeviceId;
        this.canCollectLocation = canCollectLocation;
        this.canUseInstalledApps = canUseInstalledApps;
        // No null checks apply here, so either id may be null.
        this.deviceId = deviceId;
        this.deviceIdMd5 = deviceIdMd5;
        // A null list becomes an empty list rather than null.
        this.installedPackageNames = installedPackageNames == null
                ? Collections.<String>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(installedPackageNames));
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

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceIdMd5() {
        return deviceIdMd5;
    }

    public List<String> getInstalledPackageNames() {
        return installedPackageNames;
    }
}
