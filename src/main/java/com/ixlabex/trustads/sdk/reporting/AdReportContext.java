/*
 * Holds the fixed per-ad fields that AdReportRecord.create copies into every report payload. The
 * constructor turns null strings into empty strings and copies extra into a read-only map, so the
 * string getters never return null and later edits to the caller's map do not reach the context.
 * adType, source, deviceInfo and privacy are stored as given and may be null.
 */
package com.ixlabex.trustads.sdk.reporting;

import com.ixlabex.trustads.sdk.adapter.api.DeviceInfo;
import com.ixlabex.trustads.sdk.adapter.api.PrivacySnapshot;
import com.ixlabex.trustads.sdk.api.AdSource;
import com.ixlabex.trustads.sdk.api.AdType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class AdReportContext {
    private final String channelId;
    private final String slotId;
    private final AdType adType;
    private final AdSource source;
    private final String adId;
    private final String requestId;
    private final String sessionId;
    private final String sdkVersion;
    private final DeviceInfo deviceInfo;
    private final PrivacySnapshot privacy;
    /**
     * Never null: an empty map when null was passed, otherwise an unmodifiable copy taken at
     * construction; the copy is shallow, so mutable values inside are still shared.
     */
    private final Map<String, Object> extra;

    public AdReportContext(
            String channelId,
            String slotId,
            AdType adType,
            AdSource source,
            String adId,
            String requestId,
            String sessionId,
            String sdkVersion,
            DeviceInfo deviceInfo,
            PrivacySnapshot privacy,
            Map<String, Object> extra) {
        this.channelId = safe(channelId);
        this.slotId = safe(slotId);
        this.adType = adType;
        this.source = source;
        this.adId = safe(adId);
        this.requestId = safe(requestId);
        this.sessionId = safe(sessionId);
        this.sdkVersion = safe(sdkVersion);
        this.deviceInfo = deviceInfo;
        this.privacy = privacy;
        this.extra = (extra == null)
                ? Collections.<String, Object>emptyMap()
                : Collections.unmodifiableMap(new HashMap<String, Object>(extra));
    }

    /**
     * Maps null to the empty string; AdReportRecord relies on this when it calls isEmpty on the
     * request id.
     */
    private static String safe(String value) {
        return value == null ? "" : value;
    }

    public String getAdId() {
        return adId;
    }

    public AdType getAdType() {
        return adType;
    }

    public String getChannelId() {
        return channelId;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public Map<String, Object> getExtra() {
        return extra;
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

    public String getSlotId() {
        return slotId;
    }

    public AdSource getSource() {
        return source;
    }
}
