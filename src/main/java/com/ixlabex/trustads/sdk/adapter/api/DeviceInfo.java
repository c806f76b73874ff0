/*
 * Describes the device for an ad request: OS code, OS version, IP address, network type code,
 * brand, model and package name. String fields are never null, because the constructor turns null
 * into an empty string.
 */
package com.ixlabex.trustads.sdk.adapter.api;

public final class DeviceInfo {
    /**
     * OS codes for the os field, with 0 for unknown.
     */
    public static final int OS_UNKNOWN = 0;
    public static final int OS_IOS = 1;
    public static final int OS_ANDROID = 2;
    /**
     * Network codes for networkType, with 0 for unknown and 2 through 5 matching the generation
     * number.
     */
    public static final int NETWORK_UNKNOWN = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_2G = 2;
    public static final int NETWORK_3G = 3;
    public static final int NETWORK_4G = 4;
    public static final int NETWORK_5G = 5;

    private final int os;
    private final int osVersion;
    private final String ipAddress;
    private final int networkType;
    private final String brand;
    private final String model;
    private final String packageName;

    /**
     * The int codes are stored unchecked, so a value outside the constants above is kept as given.
     */
    public DeviceInfo(int os, int osVersion, String ipAddress, int networkType, String brand, String model,
                      String packageName) {
        this.os = os;
        this.osVersion = osVersion;
        this.ipAddress = safe(ipAddress);
        this.networkType = networkType;
        this.brand = safe(brand);
        this.model = safe(model);
        this.packageName = safe(packageName);
    }

    /**
     * Maps null to an empty string and returns any other value unchanged.
     */
    private static String safe(String value) {
        return value == null ? "" : value;
    }

    public String getBrand() {
        return brand;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getModel() {
        return model;
    }

    public int getNetworkType() {
        return networkType;
    }

    public int getOs() {
        return os;
    }

    public int getOsVersion() {
        return osVersion;
    }

    public String getPackageName() {
        return packageName;
    }
}
