/*
 * Builds the JSON body sent for one ad event and pairs it with a generated event id, which the
 * queue uses as the key for deduplication, retry bookkeeping and removal. create flattens context
 * and event into top-level fields plus a nested extra object, while decode rebuilds a record from
 * stored JSON without checking it. The payload object is held, not copied, so toJson serializes
 * whatever it holds at call time.
 */
package com.ixlabex.trustads.sdk.reporting;

import android.os.Build;

import com.ixlabex.trustads.sdk.adapter.api.DeviceInfo;
import com.ixlabex.trustads.sdk.adapter.api.PrivacySnapshot;
import com.ixlabex.trustads.sdk.api.AdEvent;
import com.ixlabex.trustads.sdk.api.AdSource;

import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public final class AdReportRecord {

    private final String eventId;
    private final JSONObject payload;

    private AdReportRecord(String eventId, JSONObject payload) {
        this.eventId = eventId;
        this.payload = payload;
    }

    /**
     * Any exception while building, such as a JSONException, is rethrown as
     * IllegalArgumentException, so callers see one exception type for bad input.
     */
    public static AdReportRecord create(AdReportContext context, AdEvent event) {
        if (context == null || event == null) {
            throw new IllegalArgumentException("context and event are required");
        }
        try {
            // Produces evt_ followed by the 32 hex digits of a random UUID with its hyphens
            // stripped.
            String eventId = "evt_" + UUID.randomUUID().toString().replace("-", "");
            DeviceInfo deviceInfo = context.getDeviceInfo();
            PrivacySnapshot privacy = context.getPrivacy();
            AdSource source = context.getSource();
            JSONObject nestedExtra = mapToJson(context.getExtra());
            // Order sets precedence in extra: event extra overwrites context extra of the same
            // name, and eventId, requestId and sourceType written next overwrite both; the last
            // two are added only when present.
            merge(nestedExtra, event.getExtra());
            nestedExtra.put("eventId", eventId);
            if (!context.getRequestId().isEmpty()) nestedExtra.put("requestId", context.getRequestId());
            if (source != null && source.getSource() != null) nestedExtra.put("sourceType", source.getSource());

            JSONObject payload = new JSONObject();
            payload.put("channelId", context.getChannelId());
            payload.put("slotId", context.getSlotId());
            payload.put("adType", context.getAdType() == null ? "" : context.getAdType().name());
            payload.put("mediaId", source == null ? "" : safe(source.getMediaId()));
            payload.put("sourceSlotId", source == null ? "" : safe(source.getSourceSlotId()));
            payload.put("adId", context.getAdId());
            payload.put("sessionId", context.getSessionId());
            payload.put("event", event.getType().getCode());
            payload.put("timestamp", event.getTimestampMs());
            // packageName is trimmed and left out entirely when null or blank, rather than sent
            // empty.
            if (event.getPackageName() != null && !event.getPackageName().trim().isEmpty()) {
                payload.put("packageName", event.getPackageName().trim());
            }
            // Without device info, os falls back to the constant 2 and osVersion to the running
            // device's SDK_INT.
            payload.put("os", deviceInfo == null ? 2 : deviceInfo.getOs());
            payload.put("osVersion", deviceInfo == null ? Build.VERSION.SDK_INT : deviceInfo.getOsVersion());
            payload.put("sdkVersion", context.getSdkVersion());
            // An absent or empty IP address is sent as 0.0.0.0.
            payload.put("ip", deviceInfo == null || deviceInfo.getIpAddress().isEmpty()
                    ? "0.0.0.0" : deviceInfo.getIpAddress());
            payload.put("oaid", privacy == null ? "" : safe(privacy.getDeviceId()));
            payload.put("oaidMd5", privacy == null ? "" : safe(privacy.getDeviceIdMd5()));
            // brand and networkType are written only when device info exists; brand is also
            // skipped when empty.
            if (deviceInfo != null) {
                if (!deviceInfo.getBrand().isEmpty()) payload.put("brand", deviceInfo.getBrand());
                payload.put("networkType", deviceInfo.getNetworkType());
            }
            payload.put("extra", nestedExtra);
            return new AdReportRecord(eventId, payload);
        } catch (Exception e) {
            throw new IllegalArgumentException("failed to encode report event", e);
        }
    }

    /**
     * Used when the persisted queue is reloaded; id and payload are taken as stored.
     */
    public static AdReportRecord decode(String eventId, JSONObject payload) {
        return new AdReportRecord(eventId, payload);
    }

    private static JSONObject mapToJson(Map<String, Object> map) throws Exception {
        JSONObject result = new JSONObject();
        merge(result, map);
        return result;
    }

    private static void merge(JSONObject result, Map<String, Object> map) throws Exception {
        if (map == null) return;
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // Entries with null keys are skipped; JSONObject.wrap converts collections, maps and
            // arrays into their JSON forms.
            if (entry.getKey() != null) result.put(entry.getKey(), JSONObject.wrap(entry.getValue()));
        }
    }

    private static String safe(String value) {
        return value == null ? "" : value;
    }

    public String getEventId() {
        return eventId;
    }

    public JSONObject payload() {
        return payload;
    }

    public String toJson() {
        return payload.toString();
    }
}
