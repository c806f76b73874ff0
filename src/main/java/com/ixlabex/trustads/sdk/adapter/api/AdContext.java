/*
 * Bundles everything an adapter needs for one ad load into an immutable object: the app context,
 * request, session and channel ids, the SDK version, a privacy snapshot, the slot configuration,
 * an optional AdRequest and device details. ChannelAdapter.loadAd receives it alongside the chosen
 * AdSource. All fields are final and set only in the constructors.
 */
package com.ixlabex.trustads.sdk.adapter.api;

import android.content.Context;
import android.os.Build;

import com.ixlabex.trustads.sdk.api.AdRequest;

public final class AdContext {
    private final Context appContext;
    private final String requestId;
    private final String sessionId;
    private final String channelId;
    private final String sdkVersion;
    private final PrivacySnapshot privacy;
    private final SlotConfig slotConfig;
    private final AdRequest adRequest;
    private final DeviceInfo deviceInfo;

    public AdContext(Context appContext, String requestId, String sessionId, String channelId,
                     String sdkVersion, PrivacySnapshot privacy, SlotConfig slotConfig) {
        // Fills the missing fields itself. adRequest becomes null, and DeviceInfo is built from
        // the running device: Android as the OS, the current SDK level, an empty IP address,
        // unknown network, the build brand and model, and the package name of appContext. If
        // appContext is null, the package name is an empty string.
        this(appContext, requestId, sessionId, channelId, sdkVersion, privacy, slotConfig, null,
                new DeviceInfo(DeviceInfo.OS_ANDROID, Build.VERSION.SDK_INT, "", DeviceInfo.NETWORK_UNKNOWN,
                        Build.BRAND, Build.MODEL, appContext == null ? "" : appContext.getPackageName()));
    }

    /**
     * Stores every argument exactly as given, with no null checks.
     */
    public AdContext(Context appContext, String requestId, String sessionId, String channelId,
                     String sdkVersion, PrivacySnapshot privacy, SlotConfig slotConfig, AdRequest adRequest,
                     DeviceInfo deviceInfo) {
        this.appContext = appContext;
        this.requestId = requestId;
        this.sessionId = sessionId;
        this.channelId = channelId;
        this.sdkVersion = sdkVersion;
        this.privacy = privacy;
        this.slotConfig = slotConfig;
        this.adRequest = adRequest;
        this.deviceInfo = deviceInfo;
    }

    public AdRequest getAdRequest() {
        return adRequest;
    }

    public Context getAppContext() {
        return appContext;
    }

    public String getChannelId() {
        return channelId;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public PrivacySnapshot getPrivacy() {
        return privacy;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getSessionId() {
        return sessionId;
    }

    public SlotConfig getSlotConfig() {
        return slotConfig;
    }
}
