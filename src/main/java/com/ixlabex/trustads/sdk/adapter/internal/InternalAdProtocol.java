/*
 * Converts between AdContext/AdSource and the backend's JSON contract. encodeRequest builds one
 * request object after checking the privacy device ids and several required fields. parseResponse
 * validates an HTTP response down to an InternalAdPayload. Both report every failure as
 * ProtocolException. Missing required values get code 10001 and encoding or format problems get
 * 10007. Backend error codes pass through only when they belong to a fixed set, and all others
 * become 99999. The creative's extra object is converted recursively into plain maps and lists.
 */
package com.ixlabex.trustads.sdk.adapter.internal;

import android.os.Build;

import com.ixlabex.trustads.sdk.adapter.api.AdContext;
import com.ixlabex.trustads.sdk.adapter.api.DeviceInfo;
import com.ixlabex.trustads.sdk.adapter.api.PrivacySnapshot;
import com.ixlabex.trustads.sdk.api.AdCreative;
import com.ixlabex.trustads.sdk.api.AdRequest;
import com.ixlabex.trustads.sdk.api.AdSource;
import com.ixlabex.trustads.sdk.network.NetworkResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Strict JSON codec for the backend ad contract.
 */
final class InternalAdProtocol {

    /** Protocol failure with a stable SDK error code and optional backend code. */
    public static final class ProtocolException extends Exception {

        /**
         * sdkCode is always set. backendCode is null unless it came from an HTTP status or the
         * response's code field.
         */
        private final int sdkCode;
        private final Integer backendCode;

        public ProtocolException(int sdkCode, Integer backendCode, String message) {
            super(message);
            this.sdkCode = sdkCode;
            this.backendCode = backendCode;
        }

        public ProtocolException(int sdkCode, Integer backendCode, String message, Throwable cause) {
            super(message, cause);
            this.sdkCode = sdkCode;
            this.backendCode = backendCode;
        }

        public int getSdkCode() {
            return sdkCode;
        }

        public Integer getBackendCode() {
            return backendCode;
        }
    }

    private InternalAdProtocol() {
    }

    public static String encodeRequest(AdContext context, AdSource source)
            throws ProtocolException {
        try {
            PrivacySnapshot privacy = context.getPrivacy();
            // The device id check runs first, so a request missing either id fails before any
            // other field is looked at.
            if (privacy == null || blank(privacy.getDeviceId())
                    || blank(privacy.getDeviceIdMd5())) {
                throw new ProtocolException(10001, null,
                        "OAID is required for internal ads; "
                                + "obtain consent and provide DeviceIdProvider");
            }
            // Both deviceInfo and userAdRequest may be null; each use below either falls back to a
            // default or skips the field.
            DeviceInfo deviceInfo = context.getDeviceInfo();
            AdRequest userAdRequest = context.getAdRequest();
            JSONObject root = new JSONObject();
            // required trims the value and throws on blank, so the first missing field in this
            // order is the one named in the error.
            root.put("channelId", required(context.getChannelId(), "channelId"));
            root.put("slotId",
                    required(context.getSlotConfig().getSlotId(), "slotId"));
            root.put("adType", context.getSlotConfig().getAdType().name());
            root.put("mediaId", required(source.getMediaId(), "mediaId"));
            root.put("sourceSlotId",
                    required(source.getSourceSlotId(), "sourceSlotId"));
            // Without DeviceInfo, os falls back to 2 and osVersion to the running device's API
            // level.
            root.put("os", deviceInfo == null ? 2 : deviceInfo.getOs());
            root.put("osVersion", deviceInfo == null
                    ? Build.VERSION.SDK_INT : deviceInfo.getOsVersion());
            root.put("sdkVersion",
                    required(context.getSdkVersion(), "sdkVersion"));
            root.put("oaid", privacy.getDeviceId());
            root.put("oaidMd5", privacy.getDeviceIdMd5());
            root.put("ip", deviceInfo == null || blank(deviceInfo.getIpAddress())
                    ? "0.0.0.0" : deviceInfo.getIpAddress());
            // networkType is always written when DeviceInfo is present; brand and model are
            // written only when not blank.
            if (deviceInfo != null) {
                root.put("networkType", deviceInfo.getNetworkType());
                if (!blank(deviceInfo.getBrand())) {
                    root.put("brand", deviceInfo.getBrand());
                }
                if (!blank(deviceInfo.getModel())) {
                    root.put("model", deviceInfo.getModel());
                }
            }
            if (userAdRequest != null) {
                if (userAdRequest.getWidthDp() != null) {
                    root.put("slotWidth", userAdRequest.getWidthDp());
                }
                if (userAdRequest.getHeightDp() != null) {
                    root.put("slotHeight", userAdRequest.getHeightDp());
                }
            }
            // The request's exclude list is merged only inside this branch, so without this
            // privacy permission no excludePkgList is sent at all.
            if (privacy.canUseInstalledApps()) {
                List<String> packageNames = new ArrayList<String>(
                        privacy.getInstalledPackageNames());
                if (userAdRequest != null) {
                    packageNames.addAll(userAdRequest.getExcludePackageNames());
                }
                JSONArray excludePackages = new JSONArray();
                // LinkedHashSet drops duplicates and keeps first-seen order, and blanks are
                // skipped afterwards. Example: installed ["a","b"] plus excludes ["b"," "] gives
                // ["a","b"].
                for (String packageName : new LinkedHashSet<String>(packageNames)) {
                    if (!blank(packageName)) {
                        excludePackages.put(packageName);
                    }
                }
                if (excludePackages.length() > 0) {
                    root.put("excludePkgList", excludePackages);
                }
            }
            return root.toString();
        } catch (ProtocolException error) {
            throw error;
        } catch (Exception error) {
            throw new ProtocolException(10007, null,
                    "failed to encode internal ad request", error);
        }
    }

    public static InternalAdPayload parseResponse(NetworkResponse response)
            throws ProtocolException {
        if (response == null) {
            throw format("internal ad returned no HTTP response", null);
        }
        // An unsuccessful status fails with the HTTP code as the backend code. 429 (Too Many
        // Requests) maps to 10004 and every other status to 99999.
        if (!response.isSuccessful()) {
            int code = response.getCode();
            int sdkCode = code == 429
                    ? 10004 : 99999;
            throw new ProtocolException(sdkCode, code,
                    "internal ad HTTP status " + code);
        }
        try {
            JSONTokener tokener = new JSONTokener(response.getBody());
            Object parsedValue = tokener.nextValue();
            // nextClean returning 0 means only whitespace follows the first value. A body such as
            // "{}{}" or a top-level array is rejected.
            if (!(parsedValue instanceof JSONObject) || tokener.nextClean() != 0) {
                throw format(
                        "internal ad response must contain exactly one "
                                + "JSON object", null);
            }
            JSONObject root = (JSONObject) parsedValue;
            // The Number check rejects a string such as "0", which getInt would otherwise coerce.
            if (!root.has("code") || !(root.get("code") instanceof Number)) {
                throw format("internal ad response code must be an integer", null);
            }
            int backendCode = root.getInt("code");
            String message = root.optString("msg", "");
            // Example: code 10003 keeps sdk code 10003, while 12345 becomes 99999. An empty msg is
            // replaced by a message that names the code.
            if (backendCode != 0) {
                throw new ProtocolException(mapBackendCode(backendCode), backendCode,
                        message.isEmpty()
                                ? "internal ad rejected with code " + backendCode
                                : message);
            }
            JSONObject data = root.optJSONObject("data");
            if (data == null) {
                throw format("internal ad data is required when code=0", null);
            }
            // adId is the only mandatory data field, and it is returned trimmed.
            String adId = required(data.optString("adId", null), "data.adId");
            String description = firstNonBlank(
                    data.isNull("desc") ? null : data.optString("desc", null),
                    data.optString("subtitle", null));

            JSONObject extraJson = data.optJSONObject("extra");
            Map<String, Object> extra = extraJson == null
                    ? new HashMap<String, Object>() : toMap(extraJson);
            // Both field names are accepted and the first non-blank one wins; an empty string
            // results when neither is set.
            String promotionDescription = firstNonBlank(
                    data.optString("promotionDesc", null),
                    data.optString("promotionDescription", null));
            AdCreative creative = new AdCreative(adId,
                    data.optString("title", ""),
                    description,
                    data.optString("icon", ""),
                    data.optString("imageUrl", ""),
                    data.optString("videoUrl", ""),
                    data.optString("landingUrl", ""),
                    data.optInt("landingUrlType", 0),
                    data.optString("ctaText", ""),
                    data.optString("promotionType", ""),
                    promotionDescription,
                    extra);
            // A non-negative top-level value wins; -1 marks it absent. Example: no top-level value
            // and extra {"bidPriceMicros":1500000} gives 1500000.
            long bidPriceMicros = data.optLong("bidPriceMicros", -1);
            if (bidPriceMicros < 0 && extraJson != null) {
                bidPriceMicros = extraJson.optLong("bidPriceMicros", -1);
            }
            return new InternalAdPayload(creative,
                    bidPriceMicros,
                    root.toString());
        } catch (ProtocolException error) {
            throw error;
        } catch (Exception error) {
            // Any other exception, including a JSONException on an empty or invalid body, is
            // reported as 10007.
            throw format("malformed internal ad response", error);
        }
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String required(String value, String field)
            throws ProtocolException {
        if (blank(value)) {
            throw new ProtocolException(10001, null,
                    field + " is required");
        }
        return value.trim();
    }

    /**
     * A non-blank primary is returned untrimmed. The result is never null.
     */
    private static String firstNonBlank(String primary, String fallback) {
        if (!blank(primary)) {
            return primary;
        }
        return blank(fallback) ? "" : fallback;
    }

    private static int mapBackendCode(int backendCode) {
        switch (backendCode) {
            case 10001:
            case 10002:
            case 10003:
            case 10004:
            case 10006:
            case 10007:
            case 99999:
                return backendCode;
            default:
                return 99999;
        }
    }

    private static ProtocolException format(String message, Throwable cause) {
        return new ProtocolException(10007, null, message, cause);
    }

    /**
     * Keys are copied into a HashMap, so the JSON key order is not kept.
     */
    private static Map<String, Object> toMap(JSONObject object) throws Exception {
        Map<String, Object> result = new HashMap<String, Object>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            result.put(key, unwrap(object.get(key)));
        }
        return result;
    }

    private static Object unwrap(Object value) throws Exception {
        // A JSON null becomes a Java null, so the key stays in the map with a null value.
        if (value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        // Arrays become Lists element by element, recursing into nested values. Numbers, strings
        // and booleans are returned as they are.
        if (value instanceof JSONArray) {
            List<Object> values = new ArrayList<Object>();
            JSONArray array = (JSONArray) value;
            for (int index = 0; index < array.length(); index++) {
                values.add(unwrap(array.get(index)));
            }
            return values;
        }
        return value;
    }
}
