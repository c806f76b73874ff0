/*
 * Fetches the SDK's remote configuration by POSTing a JSON body of channel id, app key, SDK
 * version and an optional slot id to one endpoint through a NetworkClient, then turning the JSON
 * reply into an SdkRemoteConfig. fetch builds the body and passes the reply to parseResponse.
 * parseResponse checks the HTTP status and the envelope's code and msg, reads optional global
 * settings, and parses each slot and its ad sources with strict typed helpers. Parse and
 * validation failures reach the caller's ConfigFetchCallback as exceptions, and a per-request
 * AtomicBoolean lets that callback fire at most once.
 */
package com.ixlabex.trustads.sdk.config;

import android.content.Context;

import com.ixlabex.trustads.sdk.adapter.api.SlotConfig;
import com.ixlabex.trustads.sdk.api.AdSource;
import com.ixlabex.trustads.sdk.api.AdType;
import com.ixlabex.trustads.sdk.api.LogLevel;
import com.ixlabex.trustads.sdk.network.HttpUrlConnectionNetworkClient;
import com.ixlabex.trustads.sdk.network.NetworkCallback;
import com.ixlabex.trustads.sdk.network.NetworkClient;
import com.ixlabex.trustads.sdk.network.NetworkResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class HttpRemoteConfigFetcher implements RemoteConfigFetcher {
    /**
     * Used by every constructor that takes no explicit timeout, and passed to the network client
     * with each request.
     */
    public static final long DEFAULT_REQUEST_TIMEOUT_MS = 3_000L;

    private final String endpoint;
    private final String channelId;
    private final String appKey;
    private final String sdkVersion;
    /**
     * Default slot for the two-argument fetch; null after trimming means the request asks for all
     * slots.
     */
    private final String slotId;
    private final NetworkClient networkClient;
    /**
     * Zero is accepted and, per the constructor's own message, disables the timeout; negatives are
     * rejected at construction.
     */
    private final long requestTimeoutMs;

    public HttpRemoteConfigFetcher(String endpoint, String channelId, String appKey, String sdkVersion) {
        this(endpoint, channelId, appKey, sdkVersion, null, new HttpUrlConnectionNetworkClient(),
                DEFAULT_REQUEST_TIMEOUT_MS);
    }

    public HttpRemoteConfigFetcher(String endpoint,
                                   String channelId,
                                   String appKey,
                                   String sdkVersion,
                                   String slotId) {
        this(endpoint, channelId, appKey, sdkVersion, slotId, new HttpUrlConnectionNetworkClient(),
                DEFAULT_REQUEST_TIMEOUT_MS);
    }

    public HttpRemoteConfigFetcher(String endpoint,
                                   String channelId,
                                   String appKey,
                                   String sdkVersion,
                                   NetworkClient networkClient) {
        this(endpoint, channelId, appKey, sdkVersion, null, networkClient, DEFAULT_REQUEST_TIMEOUT_MS);
    }

    public HttpRemoteConfigFetcher(String endpoint,
                                   String channelId,
                                   String appKey,
                                   String sdkVersion,
                                   String slotId,
                                   NetworkClient networkClient) {
        this(endpoint, channelId, appKey, sdkVersion, slotId, networkClient, DEFAULT_REQUEST_TIMEOUT_MS);
    }

    /**
     * Canonical constructor that the others delegate to. Required strings are trimmed and must be
     * non-blank, so " key " is stored as "key" and "   " throws IllegalArgumentException. A blank
     * slotId becomes null rather than failing.
     */
    public HttpRemoteConfigFetcher(String endpoint,
                                   String channelId,
                                   String appKey,
                                   String sdkVersion,
                                   String slotId,
                                   NetworkClient networkClient,
                                   long requestTimeoutMs) {
        this.endpoint = requireNonBlank(endpoint, "endpoint");
        this.channelId = requireNonBlank(channelId, "channelId");
        this.appKey = requireNonBlank(appKey, "appKey");
        this.sdkVersion = requireNonBlank(sdkVersion, "sdkVersion");
        this.slotId = trimToNull(slotId);
        if (networkClient == null) {
            throw new IllegalArgumentException("networkClient is required");
        }
        if (requestTimeoutMs < 0) {
            throw new IllegalArgumentException("requestTimeoutMs must be >= 0; 0 disables timeout control");
        }
        this.networkClient = networkClient;
        this.requestTimeoutMs = requestTimeoutMs;
    }

    @Override
    public void fetch(Context context, ConfigFetchCallback callback) {
        // Delegates with the slot fixed at construction, so a fetcher built without a slotId
        // always requests the full config.
        fetch(context, slotId, callback);
    }

    /**
     * The slotId argument overrides the constructor's one. Null or blank leaves "slotId" out of
     * the body and marks the result as a full config; a real id asks for that slot and passes
     * fullConfig false. A null callback returns before any request is made.
     */
    @Override
    public void fetch(Context context, String slotId, ConfigFetchCallback callback) {
        if (callback == null) {
            return;
        }
        // Trimmed once here so the same value decides both the request body and the fullConfig
        // flag passed to parseResponse.
        final String requestedSlotId = trimToNull(slotId);
        final String requestBody;
        try {
            JSONObject body = new JSONObject();
            body.put("channelId", channelId);
            body.put("appKey", appKey);
            body.put("sdkVersion", sdkVersion);
            if (requestedSlotId != null) {
                body.put("slotId", requestedSlotId);
            }
            requestBody = body.toString();
        } catch (Throwable error) {
            // Encoding errors reach the callback as a ConfigException whose message ends with the
            // cause's message, and no request is sent.
            callback.onFailure(formatError("failed to encode config request", error));
            return;
        }

        // Guards against the callback being invoked more than once.
        final AtomicBoolean completed = new AtomicBoolean(false);
        // The try also covers a synchronous throw from postJson; if the client had already called
        // back before throwing, the completed flag suppresses the second report.
        try {
            // Headers are an empty map, so the identity fields travel only in the body.
            networkClient.postJson(endpoint, Collections.emptyMap(), requestBody,
                    requestTimeoutMs, new NetworkCallback() {
                        @Override
                        public void onSuccess(NetworkResponse response) {
                            try {
                                // Parsing runs on whichever thread the network client uses for its
                                // callbacks.
                                SdkRemoteConfig config =
                                        parseResponse(response, requestedSlotId == null);
                                if (completed.compareAndSet(false, true)) {
                                    callback.onSuccess(config);
                                }
                            } catch (Throwable error) {
                                // This catch also sees exceptions thrown by callback.onSuccess
                                // itself, but completed is already true by then, so such an error
                                // does not become an onFailure call.
                                if (completed.compareAndSet(false, true)) {
                                    callback.onFailure(error);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            // A null error from the client is replaced, so the callback never
                            // receives null.
                            Throwable resolved = error == null
                                    ? new IOException("remote config request failed")
                                    : error;
                            if (completed.compareAndSet(false, true)) {
                                callback.onFailure(resolved);
                            }
                        }
                    });
        } catch (Throwable error) {
            if (completed.compareAndSet(false, true)) {
                callback.onFailure(error);
            }
        }
    }

    /**
     * Turns the HTTP reply into a config or throws ConfigException. A missing response or a
     * non-success status uses code 99999, and a non-zero envelope code is thrown with the server's
     * own code. Malformed content gets code 10007 through invalid and formatError. fullConfig is
     * stored on the result unchanged.
     */
    private SdkRemoteConfig parseResponse(NetworkResponse networkResponse, boolean fullConfig) {
        if (networkResponse == null) {
            throw new ConfigException(99999,
                    "remote config returned no HTTP response");
        }
        if (!networkResponse.isSuccessful()) {
            throw new ConfigException(99999,
                    "remote config HTTP status " + networkResponse.getCode());
        }

        JSONObject response = requireJsonObject(networkResponse.getBody());
        // Both "code" and "msg" must be present even on success, so a reply of {"code":0} without
        // "msg" fails with response.msg is required.
        int code = requireInt(response, "code");
        String message = requireString(response, "msg", "response");
        if (code != 0) {
            throw new ConfigException(code,
                    "remote config rejected: code=" + code + ", msg=" + message);
        }

        // "data" may either be an object holding "global" and "slots", or a bare array of slots.
        Object rawData = response.opt("data");
        // JSONObject.NULL is checked separately because opt returns it for an explicit "data":
        // null.
        if (rawData == null || rawData == JSONObject.NULL) {
            throw invalid("response.data is required");
        }
        // Example: {"data":{"global":{...},"slots":[...]}} gives a non-null data. {"data":[...]}
        // leaves data null, so global falls back to defaults and version can only come from the
        // top level.
        JSONObject data = rawData instanceof JSONObject ? (JSONObject) rawData : null;
        if (data == null && !(rawData instanceof JSONArray)) {
            throw invalid("response.data must be an object or array");
        }
        // optionalObject returns null for a missing or null "global", and parseGlobal then returns
        // GlobalConfig.defaults().
        GlobalConfig global = parseGlobal(data == null ? null : optionalObject(data, "global"));
        JSONArray slotArray = rawData instanceof JSONArray
                ? (JSONArray) rawData
                : requireArray(data, "slots");
        List<SlotConfig> slots = new ArrayList<>(slotArray.length());
        Set<String> ids = new HashSet<>();
        // Global settings must be parsed before this loop because each source takes its default
        // timeout from them.
        for (int index = 0; index < slotArray.length(); index++) {
            JSONObject slot = requireObject(slotArray, index, "data[" + index + "]");
            SlotConfig parsedSlot = parseSlot(slot, global, index);
            // Set.add returns false for a repeat, so two slots with id "s1" reject the whole
            // response rather than keeping either.
            if (!ids.add(parsedSlot.getSlotId())) {
                throw invalid("duplicate slotId: " + parsedSlot.getSlotId());
            }
            slots.add(parsedSlot);
        }

        // Version lookup order is data.version, then the top-level version, then "unknown". A
        // version that is present but blank or not a string throws instead of falling through.
        String version = data == null ? null : optionalNonBlankString(data, "version");
        if (version == null) {
            version = optionalNonBlankString(response, "version");
        }
        if (version == null) {
            version = "unknown";
        }
        // The kill switch is always empty here, and the fetch time is read from the device clock
        // at parse time.
        return new SdkRemoteConfig(version, global, slots, KillSwitchConfig.empty(),
                System.currentTimeMillis(), fullConfig);
    }

    /**
     * Each field falls back to its own default when missing or null, so a global object holding
     * only "sdkEnabled":false keeps every other default. defaultLoadTimeoutMs may be 0, but
     * configTtlMs must be positive.
     */
    private GlobalConfig parseGlobal(JSONObject global) {
        GlobalConfig defaults = GlobalConfig.defaults();
        if (global == null) {
            return defaults;
        }
        return new GlobalConfig(
                optionalBoolean(global, "sdkEnabled", defaults.isSdkEnabled(), "data.global"),
                optionalLogLevel(global, "logLevel", defaults.getLogLevel(), "data.global"),
                optionalBoolean(global, "privacyCollectEnabled",
                        defaults.isPrivacyCollectEnabled(), "data.global"),
                optionalNonNegativeLong(global, "defaultLoadTimeoutMs",
                        defaults.getDefaultLoadTimeoutMs(), "data.global"),
                optionalBoolean(global, "reportRetryEnabled", defaults.isReportRetryEnabled(),
                        "data.global"),
                optionalPositiveLong(global, "configTtlMs", defaults.getConfigTtlMs(),
                        "data.global"),
                optionalBoolean(global, "processIsolationEnabled",
                        defaults.isProcessIsolationEnabled(), "data.global"));
    }

    /**
     * Required fields are slotId, slotName, slotType, ruleType and sources. cacheCount defaults to
     * 1, and the three map settings default to empty maps. Context strings such as data.slots[2]
     * prefix every error message.
     */
    private SlotConfig parseSlot(JSONObject slot, GlobalConfig global, int index) {
        String context = "data.slots[" + index + "]";
        String slotId = requireNonBlankString(slot, "slotId", context);
        String slotName = requireNonBlankString(slot, "slotName", context);
        AdType slotType = parseSlotType(requireNonBlankString(slot, "slotType", context), context);
        // Lower-cased before the check, so "Bidding" is accepted and stored as "bidding".
        String ruleType = requireNonBlankString(slot, "ruleType", context).toLowerCase(Locale.ROOT);
        if (!"waterfall".equals(ruleType) && !"bidding".equals(ruleType)) {
            throw invalid(context + ".ruleType must be waterfall or bidding");
        }

        JSONArray sources = requireArray(slot, "sources", context);
        List<AdSource> adSources = new ArrayList<>(sources.length());
        for (int sourceIndex = 0; sourceIndex < sources.length(); sourceIndex++) {
            // parseSource lets -1 through as its only non-positive priority, so -1 is what drops a
            // source here. A slot whose sources are all -1 ends up with an empty source list
            // rather than failing.
            AdSource source = parseSource(requireObject(sources, sourceIndex, context + ".sources"),
                    global, context + ".sources[" + sourceIndex + "]");
            // Sources with a non-positive priority are disabled and skipped.
            if (source.getPriority() > 0) {
                adSources.add(source);
            }
        }
        // When present, cacheCount must be a whole number from 1 to Integer.MAX_VALUE.
        int cacheCount = optionalPositiveInt(slot, "cacheCount", 1, context);
        // For each setting the first alias that is present and non-null wins, so
        // "frequencyControl" hides "frequency" when both are given.
        Map<String, Object> frequencyControl =
                optionalMapAlias(slot, context, "frequencyControl", "frequency", "frequencyConfig");
        Map<String, Object> styleConfig =
                optionalMapAlias(slot, context, "styleConfig", "style", "styles");
        Map<String, Object> switchStrategy =
                optionalMapAlias(slot, context, "switchStrategy", "switchPolicy", "switches");
        // Explicit "extra" entries first, then any unknown top-level fields of the slot.
        Map<String, Object> extra = new LinkedHashMap<>(optionalMapAlias(slot, context, "extra"));
        // Collected after the explicit map, so a top-level field overwrites an "extra" entry of
        // the same name. Every listed name, aliases included, is kept out of extra.
        extra.putAll(collectExtra(slot, "slotId", "slotName", "slotType", "ruleType", "sources",
                "cacheCount", "frequencyControl", "frequency", "frequencyConfig",
                "styleConfig", "style", "styles", "switchStrategy", "switchPolicy",
                "switches", "extra"));
        return new SlotConfig(
                slotId,
                slotName,
                slotType,
                ruleType,
                cacheCount,
                adSources,
                frequencyControl,
                styleConfig,
                switchStrategy,
                extra);
    }

    /**
     * Normalisation upper-cases, turns hyphens and spaces into underscores and then strips
     * underscores. So "reward-video", "Reward Video" and "REWARD_VIDEO" all become REWARDVIDEO.
     * Only the listed spellings are accepted; anything else throws with the original value in the
     * message.
     */
    private static AdType parseSlotType(String value, String context) {
        String normalized = value.trim().toUpperCase(Locale.ROOT)
                .replace('-', '_')
                .replace(' ', '_')
                .replace("_", "");
        switch (normalized) {
            case "BANNER":
                return AdType.BANNER;
            // "splash" and "splash-ad" both map to SPLASH.
            case "SPLASH":
            case "SPLASHAD":
                return AdType.SPLASH;
            case "INTERSTITIAL":
                return AdType.INTERSTITIAL;
            case "REWARDVIDEO":
            case "REWARD":
            case "REWARDED":
            case "REWARDEDVIDEO":
            case "REWAREDVIDEO":
            case "REWARED":
                return AdType.REWARD_VIDEO;
            case "FEED":
                return AdType.FEED;
            case "NATIVE":
                return AdType.NATIVE;
            case "IMAGETEXT":
                return AdType.IMAGE_TEXT;
            case "VIDEO":
                return AdType.VIDEO;
            default:
                throw invalid(context + ".slotType is unsupported: " + value);
        }
    }

    /**
     * mediaId and sourceSlotId are required and trimmed. sourceType is optional and may come from
     * "sourceType" or "source"; when both are missing, mapSourceType infers it from sourceSlotId.
     */
    private AdSource parseSource(JSONObject source, GlobalConfig global, String context) {
        String mediaId = requireNonBlankString(source, "mediaId", context);
        String sourceSlotId = requireNonBlankString(source, "sourceSlotId", context);
        String sourceType = mapSourceType(
                optionalAliasedString(source, "sourceType", "source", context),
                sourceSlotId,
                context);
        int priority = requireInt(source, "priority", context);
        // Accepted values are -1 and 1 to 10, so 0 or 11 throw. -1 passes so that parseSlot can
        // drop the source.
        if (priority != -1 && (priority < 1 || priority > 10)) {
            throw invalid(context + ".priority must be -1 or between 1 and 10");
        }
        // Either "timeout" or "timeoutMs" may carry the value. Both present with different numbers
        // throws; equal numbers are fine.
        Long timeout = optionalAliasedLong(source, "timeout", "timeoutMs", context);
        // A source without its own timeout inherits the global defaultLoadTimeoutMs.
        long timeoutMs = timeout == null ? global.getDefaultLoadTimeoutMs() : timeout;
        if (timeoutMs < 0) {
            throw invalid(context + ".timeout must be >= 0; 0 disables timeout control");
        }
        return new AdSource(sourceType, mediaId, sourceSlotId, priority, timeoutMs);
    }

    /**
     * Maps a source type spelling to one of the fixed names returned below. A missing value is
     * inferred: an eight-digit sourceSlotId such as "12345678" gives INTERNAL, and anything else
     * gives UNKNOWN. Otherwise spaces, underscores and hyphens are removed after upper-casing, so
     * " internal_ad " matches INTERNALAD.
     */
    private static String mapSourceType(String value, String sourceSlotId, String context) {
        if (value == null) {
            if (looksLikeInternalSourceSlotId(sourceSlotId)) {
                return "INTERNAL";
            }
            return "UNKNOWN";
        }
        String normalized = value.trim()
                .toUpperCase(Locale.ROOT)
                .replace(" ", "")
                .replace("_", "")
                .replace("-", "");
        // Numeric source type codes.
        if (isDigitsOnly(normalized)) {
            if ("8001".equals(normalized)) {
                return "INTERNAL";
            }
            if ("8002".equals(normalized)) {
                return "FUYAO";
            }
            if ("8003".equals(normalized)) {
                return "CSJ";
            }
            if ("8004".equals(normalized)) {
                return "MEDIATOM";
            }
            // A digit-only value outside the four codes above yields UNKNOWN instead of an error,
            // unlike an unknown name, which throws in the switch below.
            return "UNKNOWN";
        }
        switch (normalized) {
            case "INTERNAL":
            case "INTERNALAD":
            case "INTERNALADS":
            case "内部":
            case "内部广告":
                return "INTERNAL";
            case "FUYAO":
            case "FUYAOAPI":
            case "扶摇":
            case "扶摇API":
            case "星莹":
            case "星莹API":
            case "星萤":
            case "星萤API":
            case "XINGYING":
            case "XINGYINGAPI":
                return "FUYAO";
            case "CSJ":
            case "PANGLE":
            case "穿山甲":
            case "穿山甲SDK":
            case "CSJSDK":
                return "CSJ";
            case "MEDIATOMSDK":
            case "MEDIATOM":
            case "YD":
            case "YDSAAS":
            case "亿典":
            case "亿典SDK":
                return "MEDIATOM";
            case "GDT":
            case "YLH":
            case "广点通":
            case "广点通SDK":
            case "优量汇":
            case "优量汇SDK":
            case "GDTSDK":
                return "GDT";
            default:
                throw invalid(context + ".sourceType is unsupported: " + value);
        }
    }

    private static String mapSourceType(String value, String context) {
        return mapSourceType(value, null, context);
    }

    /**
     * Accepts exactly one JSON object. nextValue reads the first value, and nextClean returning 0
     * confirms that nothing else follows. So "{}" passes, while "{} {}" or "[1]" are rejected.
     */
    private static JSONObject requireJsonObject(String json) {
        if (json == null || json.trim().isEmpty()) {
            throw invalid("remote config response body is empty");
        }
        try {
            JSONTokener tokener = new JSONTokener(json);
            Object value = tokener.nextValue();
            if (!(value instanceof JSONObject) || tokener.nextClean() != 0) {
                throw invalid("remote config response must be one JSON object");
            }
            return (JSONObject) value;
        } catch (ConfigException error) {
            throw error;
        } catch (Throwable error) {
            throw formatError("remote config response is malformed JSON", error);
        }
    }

    private static boolean looksLikeInternalSourceSlotId(String sourceSlotId) {
        // String.matches needs the whole id to be exactly eight digits, so neither "1234567" nor
        // "123456789" matches.
        return sourceSlotId != null && sourceSlotId.matches("\\d{8}");
    }

    /**
     * Returns the first given name that is present and non-null, converted to a plain map; later
     * names are not checked at all. The empty result is Collections.emptyMap(), which cannot be
     * modified, so parseSlot copies it into a LinkedHashMap before adding entries.
     */
    private static Map<String, Object> optionalMapAlias(JSONObject object,
                                                        String context,
                                                        String... names) {
        for (String name : names) {
            if (!object.has(name) || object.isNull(name)) {
                continue;
            }
            Object value = object.opt(name);
            if (!(value instanceof JSONObject)) {
                throw invalid(context + "." + name + " must be an object");
            }
            return toMap((JSONObject) value);
        }
        return Collections.emptyMap();
    }

    /**
     * Keeps every key not in knownFields, in the order the JSONObject yields its keys, with values
     * unwrapped to plain Java types. A null knownFields keeps all keys.
     */
    private static Map<String, Object> collectExtra(JSONObject object, String... knownFields) {
        Set<String> known = new HashSet<>();
        if (knownFields != null) {
            Collections.addAll(known, knownFields);
        }
        Map<String, Object> extra = new LinkedHashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!known.contains(key)) {
                try {
                    extra.put(key, unwrap(object.get(key)));
                } catch (Exception error) {
                    throw formatError("failed to parse " + key, error);
                }
            }
        }
        return extra;
    }

    /**
     * Converts recursively through unwrap; a failure on a key is rethrown as a ConfigException
     * naming that key.
     */
    private static Map<String, Object> toMap(JSONObject object) {
        Map<String, Object> result = new LinkedHashMap<>();
        Iterator<String> names = object.keys();
        while (names.hasNext()) {
            String name = names.next();
            try {
                result.put(name, unwrap(object.get(name)));
            } catch (Exception error) {
                throw formatError("failed to parse " + name, error);
            }
        }
        return result;
    }

    /**
     * JSON null becomes Java null, objects become LinkedHashMaps and arrays become ArrayLists,
     * recursing to any depth. Strings, numbers and booleans are returned as the parser produced
     * them.
     */
    private static Object unwrap(Object value) throws Exception {
        if (value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> result = new ArrayList<>();
            for (int index = 0; index < array.length(); index++) {
                result.add(unwrap(array.get(index)));
            }
            return result;
        }
        return value;
    }

    private static JSONObject requireObject(JSONObject source, String name) {
        Object value = required(source, name, name);
        if (!(value instanceof JSONObject)) {
            throw invalid(name + " must be an object");
        }
        return (JSONObject) value;
    }

    /**
     * opt returns null for an out-of-range index and JSONObject.NULL for a JSON null, and neither
     * passes the instanceof check.
     */
    private static JSONObject requireObject(JSONArray array, int index, String context) {
        Object value = array.opt(index);
        if (!(value instanceof JSONObject)) {
            throw invalid(context + "[" + index + "] must be an object");
        }
        return (JSONObject) value;
    }

    /**
     * A missing key and an explicit null are treated alike and give null; any other non-object
     * value throws.
     */
    private static JSONObject optionalObject(JSONObject source, String name) {
        if (!source.has(name) || source.isNull(name)) {
            return null;
        }
        Object value = source.opt(name);
        if (!(value instanceof JSONObject)) {
            throw invalid(name + " must be an object");
        }
        return (JSONObject) value;
    }

    private static JSONArray requireArray(JSONObject source, String name) {
        return requireArray(source, name, "data");
    }

    /**
     * Error paths read as context.name: requireArray(slot, "sources", "data.slots[0]") reports
     * data.slots[0].sources.
     */
    private static JSONArray requireArray(JSONObject source, String name, String context) {
        Object value = required(source, name, context + "." + name);
        if (!(value instanceof JSONArray)) {
            throw invalid(context + "." + name + " must be an array");
        }
        return (JSONArray) value;
    }

    private static String requireString(JSONObject source, String name, String context) {
        Object value = required(source, name, context + "." + name);
        if (!(value instanceof String)) {
            throw invalid(context + "." + name + " must be a string");
        }
        return (String) value;
    }

    /**
     * The returned string is trimmed, so " s1 " is stored as "s1". A whitespace-only value is
     * rejected as not non-blank.
     */
    private static String requireNonBlankString(JSONObject source, String name, String context) {
        Object value = required(source, name, context + "." + name);
        if (!(value instanceof String) || ((String) value).trim().isEmpty()) {
            throw invalid(context + "." + name + " must be a non-blank string");
        }
        return ((String) value).trim();
    }

    private static int requireInt(JSONObject source, String name) {
        return requireInt(source, name, "response");
    }

    /**
     * Rejects fractions and out-of-range numbers by comparing the double and long views. 2.5 gives
     * 2.5 versus 2, and 3000000000 exceeds Integer.MAX_VALUE, while 7.0 passes as 7.
     */
    private static int requireInt(JSONObject source, String name, String context) {
        Object value = required(source, name, context + "." + name);
        if (!(value instanceof Number)) {
            throw invalid(context + "." + name + " must be an integer");
        }
        double rawNumber = ((Number) value).doubleValue();
        long number = ((Number) value).longValue();
        if (rawNumber != number || number < Integer.MIN_VALUE || number > Integer.MAX_VALUE) {
            throw invalid(context + "." + name + " must be an integer");
        }
        return (int) number;
    }

    /**
     * A key present with JSON null is reported as missing, the same as an absent key.
     */
    private static Object required(JSONObject source, String name, String path) {
        if (!source.has(name) || source.isNull(name)) {
            throw invalid(path + " is required");
        }
        return source.opt(name);
    }

    /**
     * Returns null only when both names are absent or null; with one present, its value is used.
     */
    private static Long optionalAliasedLong(JSONObject source,
                                            String canonicalName,
                                            String aliasName,
                                            String context) {
        Long canonicalValue = optionalLong(source, canonicalName, context);
        Long aliasValue = optionalLong(source, aliasName, context);
        if (canonicalValue != null && aliasValue != null && !canonicalValue.equals(aliasValue)) {
            throw invalid(context + "." + canonicalName + " conflicts with " + aliasName);
        }
        return canonicalValue != null ? canonicalValue : aliasValue;
    }

    private static String requireAliasedString(JSONObject source,
                                               String canonicalName,
                                               String aliasName,
                                               String context) {
        String canonicalValue = optionalNonBlankString(source, canonicalName);
        String aliasValue = optionalNonBlankString(source, aliasName);
        if (canonicalValue == null && aliasValue == null) {
            throw invalid(context + "." + canonicalName + " is required");
        }
        if (canonicalValue != null && aliasValue != null) {
            String canonicalType = mapSourceType(canonicalValue, context);
            String aliasType = mapSourceType(aliasValue, context);
            if (!canonicalType.equals(aliasType)) {
                throw invalid(context + "." + canonicalName + " conflicts with " + aliasName);
            }
        }
        return canonicalValue != null ? canonicalValue : aliasValue;
    }

    /**
     * Numbers are accepted as strings, so "sourceType": 12 reads as "12". When both names are
     * present each is mapped first, and only a different mapped type counts as a conflict, so
     * "internal" and "INTERNAL_AD" agree. An unsupported spelling in either one throws from
     * mapSourceType here.
     */
    private static String optionalAliasedString(JSONObject source,
                                                String canonicalName,
                                                String aliasName,
                                                String context) {
        String canonicalValue = optionalScalarString(source, canonicalName);
        String aliasValue = optionalScalarString(source, aliasName);
        if (canonicalValue != null && aliasValue != null) {
            String canonicalType = mapSourceType(canonicalValue, null, context);
            String aliasType = mapSourceType(aliasValue, null, context);
            if (!canonicalType.equals(aliasType)) {
                throw invalid(context + "." + canonicalName + " conflicts with " + aliasName);
            }
        }
        return canonicalValue != null ? canonicalValue : aliasValue;
    }

    /**
     * Checks only that the number is whole; range checks are left to callers such as
     * optionalPositiveInt and optionalNonNegativeLong.
     */
    private static Long optionalLong(JSONObject source, String fieldName, String context) {
        if (!source.has(fieldName) || source.isNull(fieldName)) {
            return null;
        }
        Object value = source.opt(fieldName);
        if (!(value instanceof Number)) {
            throw invalid(context + "." + fieldName + " must be an integer");
        }
        double rawNumber = ((Number) value).doubleValue();
        long number = ((Number) value).longValue();
        if (rawNumber != number) {
            throw invalid(context + "." + fieldName + " must be an integer");
        }
        return number;
    }

    /**
     * Unlike optionalNonBlankString, this converts a JSON number with String.valueOf. Booleans,
     * objects, arrays and blank strings throw.
     */
    private static String optionalScalarString(JSONObject source, String name) {
        if (!source.has(name) || source.isNull(name)) {
            return null;
        }
        Object value = source.opt(name);
        if (value instanceof String && !((String) value).trim().isEmpty()) {
            return ((String) value).trim();
        }
        if (value instanceof Number) {
            return String.valueOf(value);
        }
        throw invalid(name + " must be a non-blank string");
    }

    private static String optionalNonBlankString(JSONObject source, String name) {
        if (!source.has(name) || source.isNull(name)) {
            return null;
        }
        Object value = source.opt(name);
        if (!(value instanceof String) || ((String) value).trim().isEmpty()) {
            throw invalid(name + " must be a non-blank string");
        }
        return ((String) value).trim();
    }

    /**
     * Only a JSON boolean is accepted; the string "true" throws rather than being converted.
     */
    private static boolean optionalBoolean(JSONObject source,
                                           String name,
                                           boolean defaultValue,
                                           String context) {
        if (!source.has(name) || source.isNull(name)) {
            return defaultValue;
        }
        Object value = source.opt(name);
        if (!(value instanceof Boolean)) {
            throw invalid(context + "." + name + " must be a boolean");
        }
        return (Boolean) value;
    }

    /**
     * Matches LogLevel constant names after trimming and upper-casing, so case in the JSON does
     * not matter. Unknown names throw with the original value.
     */
    private static LogLevel optionalLogLevel(JSONObject source,
                                             String name,
                                             LogLevel defaultValue,
                                             String context) {
        if (!source.has(name) || source.isNull(name)) {
            return defaultValue;
        }
        Object value = source.opt(name);
        if (!(value instanceof String)) {
            throw invalid(context + "." + name + " must be a string");
        }
        try {
            return LogLevel.valueOf(((String) value).trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException error) {
            throw invalid(context + "." + name + " is unsupported: " + value);
        }
    }

    private static int optionalPositiveInt(JSONObject source,
                                           String name,
                                           int defaultValue,
                                           String context) {
        Long value = optionalLong(source, name, context);
        if (value == null) {
            return defaultValue;
        }
        if (value <= 0 || value > Integer.MAX_VALUE) {
            throw invalid(context + "." + name + " must be > 0");
        }
        return value.intValue();
    }

    /**
     * Zero is accepted, matching the meaning given in the error message; only negatives throw.
     */
    private static long optionalNonNegativeLong(JSONObject source,
                                                String name,
                                                long defaultValue,
                                                String context) {
        Long value = optionalLong(source, name, context);
        if (value == null) {
            return defaultValue;
        }
        if (value < 0) {
            throw invalid(context + "." + name + " must be >= 0; 0 disables timeout control");
        }
        return value;
    }

    /**
     * Zero throws as well as negatives.
     */
    private static long optionalPositiveLong(JSONObject source,
                                             String name,
                                             long defaultValue,
                                             String context) {
        Long value = optionalLong(source, name, context);
        if (value == null) {
            return defaultValue;
        }
        if (value <= 0) {
            throw invalid(context + "." + name + " must be > 0");
        }
        return value;
    }

    /**
     * Constructor guard: failures here are IllegalArgumentException rather than ConfigException,
     * because they concern the caller's arguments and not the server reply.
     */
    private static String requireNonBlank(String value, String name) {
        String trimmed = trimToNull(value);
        if (trimmed == null) {
            throw new IllegalArgumentException(name + " is required");
        }
        return trimmed;
    }

    /**
     * Whitespace-only input gives null, so callers can treat blank and missing alike.
     */
    private static String trimToNull(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    /**
     * Null or empty input gives false, so mapSourceType's digit branch needs at least one
     * character.
     */
    private static boolean isDigitsOnly(String value) {
        if (value == null || value.isEmpty()) {
            return false;
        }
        for (int index = 0; index < value.length(); index++) {
            if (!Character.isDigit(value.charAt(index))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Example: formatError("failed to parse x", new IOException("boom")) gives the message "failed
     * to parse x: boom"; with no cause message only the context is kept. Every error built here
     * uses code 10007.
     */
    private static ConfigException formatError(String context, Throwable cause) {
        String message = cause == null || cause.getMessage() == null
                ? ""
                : ": " + cause.getMessage();
        return new ConfigException(10007, context + message);
    }

    /**
     * Uses the same code 10007 as formatError, so validation failures and wrapped parse failures
     * share one code.
     */
    private static ConfigException invalid(String message) {
        return new ConfigException(10007, message);
    }
}
