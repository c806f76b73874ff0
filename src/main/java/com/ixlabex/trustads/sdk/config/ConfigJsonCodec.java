/*
 * Converts the remote SDK config between JSON text and SdkRemoteConfig objects, using the same
 * keys in both directions. decode reads the global section first, because source timeouts fall
 * back to its default load timeout, then the kill switch, then each slot and its sources. Nested
 * map fields become LinkedHashMap and List trees through objectToMap and unwrap, and go back out
 * through mapToJson. Any exception in either direction makes the method return null, so one bad
 * enum name or malformed slot throws away the whole config.
 */
package com.ixlabex.trustads.sdk.config;

import com.ixlabex.trustads.sdk.adapter.api.SlotConfig;
import com.ixlabex.trustads.sdk.api.AdSource;
import com.ixlabex.trustads.sdk.api.AdType;
import com.ixlabex.trustads.sdk.api.LogLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/** JSON encoding and decoding of the remote SDK config. */
public final class ConfigJsonCodec {

    public SdkRemoteConfig decode(String json) {
        // Null, empty or whitespace-only input returns null without parsing, which is the same
        // result as a parse failure.
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(json);
            // This must run before the slot loop, because sources without their own timeout read
            // getDefaultLoadTimeoutMs from it.
            GlobalConfig global = decodeGlobal(o.optJSONObject("global"));
            KillSwitchConfig killSwitch = decodeKillSwitch(o.optJSONObject("killSwitch"));
            List<SlotConfig> slots = new ArrayList<SlotConfig>();
            JSONArray slotArray = o.optJSONArray("slots");
            if (slotArray != null) {
                for (int i = 0; i < slotArray.length(); i++) {
                    // getJSONObject throws if an element is not an object, and the catch below
                    // then turns the whole decode into null.
                    JSONObject slot = slotArray.getJSONObject(i);
                    List<AdSource> sources = new ArrayList<AdSource>();
                    JSONArray sourceArray = slot.optJSONArray("sources");
                    if (sourceArray != null) {
                        for (int j = 0; j < sourceArray.length(); j++) {
                            JSONObject source = sourceArray.getJSONObject(j);
                            // Missing strings become "" and a missing priority becomes 0. An
                            // explicit timeoutMs, including 0, is kept. An absent or JSON-null
                            // timeoutMs uses the global default, for example 3000 when the global
                            // section has no defaultLoadTimeoutMs.
                            sources.add(new AdSource(
                                    source.optString("source"),
                                    source.optString("mediaId"),
                                    source.optString("sourceSlotId"),
                                    source.optInt("priority"),
                                    source.has("timeoutMs") && !source.isNull("timeoutMs")
                                            ? source.getLong("timeoutMs")
                                            : global.getDefaultLoadTimeoutMs()));
                        }
                    }
                    // AdType.valueOf throws on a missing adType (read as "") and on any name that
                    // does not match exactly, which voids the whole decode. A missing ruleType
                    // defaults to "waterfall" and a missing cacheCount defaults to 1.
                    slots.add(new SlotConfig(
                            slot.optString("slotId"),
                            slot.optString("slotName"),
                            AdType.valueOf(slot.optString("adType")),
                            slot.optString("ruleType", "waterfall"),
                            slot.optInt("cacheCount", 1),
                            sources,
                            objectToMap(slot.optJSONObject("frequencyControl")),
                            objectToMap(slot.optJSONObject("styleConfig")),
                            objectToMap(slot.optJSONObject("switchStrategy")),
                            objectToMap(slot.optJSONObject("extra"))));
                }
            }
            // A missing version becomes "unknown". A missing fetchedAt becomes the current time,
            // so such a config counts as just fetched.
            return new SdkRemoteConfig(
                    o.optString("version", "unknown"),
                    global,
                    slots,
                    killSwitch,
                    o.optLong("fetchedAt", System.currentTimeMillis()),
                    o.optBoolean("completeSnapshot", false));
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * A null config throws on the first getter, and the catch turns that into a null result.
     */
    public String encode(SdkRemoteConfig config) {
        try {
            JSONObject root = new JSONObject();
            root.put("version", config.getVersion());
            root.put("fetchedAt", config.getFetchedAt());
            root.put("completeSnapshot", config.isCompleteSnapshot());
            root.put("global", encodeGlobal(config.getGlobal()));
            root.put("killSwitch", encodeKillSwitch(config.getKillSwitch()));
            JSONArray slots = new JSONArray();
            for (SlotConfig slot : config.getSlots()) {
                JSONObject s = new JSONObject();
                s.put("slotId", slot.getSlotId());
                s.put("slotName", slot.getSlotName());
                s.put("adType", slot.getAdType().name());
                s.put("ruleType", slot.getRuleType());
                s.put("cacheCount", slot.getCacheCount());
                s.put("frequencyControl", mapToJson(slot.getFrequencyControl()));
                s.put("styleConfig", mapToJson(slot.getStyleConfig()));
                s.put("switchStrategy", mapToJson(slot.getSwitchStrategy()));
                s.put("extra", mapToJson(slot.getExtra()));
                JSONArray sources = new JSONArray();
                for (AdSource source : slot.getSources()) {
                    JSONObject sourceJson = new JSONObject();
                    sourceJson.put("source", source.getSource());
                    sourceJson.put("mediaId", source.getMediaId());
                    sourceJson.put("sourceSlotId", source.getSourceSlotId());
                    sourceJson.put("priority", source.getPriority());
                    // The timeout is always written out, so after an encode and decode round trip
                    // a value that came from the global default becomes explicit. It then no
                    // longer follows later changes to the default.
                    sourceJson.put("timeoutMs", source.getTimeoutMs());
                    sources.put(sourceJson);
                }
                s.put("sources", sources);
                slots.put(s);
            }
            root.put("slots", slots);
            return root.toString();
        } catch (Exception ignored) {
            return null;
        }
    }

    private GlobalConfig decodeGlobal(JSONObject o) {
        if (o == null) {
            // An absent global section uses GlobalConfig.defaults() instead of the per-key
            // fallbacks below.
            return GlobalConfig.defaults();
        }
        // Per-key defaults are: enabled, INFO, collection on, 3000 ms load timeout, retry on, and
        // a TTL of 30*60*1000 = 1,800,000 ms (30 minutes), with isolation off. An unknown logLevel
        // name makes valueOf throw, and decode then returns null.
        return new GlobalConfig(
                o.optBoolean("sdkEnabled", true),
                LogLevel.valueOf(o.optString("logLevel", LogLevel.INFO.name())),
                o.optBoolean("privacyCollectEnabled", true),
                o.optLong("defaultLoadTimeoutMs", 3_000L),
                o.optBoolean("reportRetryEnabled", true),
                o.optLong("configTtlMs", 30L * 60L * 1000L),
                o.optBoolean("processIsolationEnabled", false));
    }

    private JSONObject encodeGlobal(GlobalConfig g) throws Exception {
        JSONObject o = new JSONObject();
        o.put("sdkEnabled", g.isSdkEnabled());
        o.put("logLevel", g.getLogLevel().name());
        o.put("privacyCollectEnabled", g.isPrivacyCollectEnabled());
        o.put("defaultLoadTimeoutMs", g.getDefaultLoadTimeoutMs());
        o.put("reportRetryEnabled", g.isReportRetryEnabled());
        o.put("configTtlMs", g.getConfigTtlMs());
        o.put("processIsolationEnabled", g.isProcessIsolationEnabled());
        return o;
    }

    private KillSwitchConfig decodeKillSwitch(JSONObject o) {
        if (o == null) {
            return KillSwitchConfig.empty();
        }
        // The sets drop duplicate entries and do not keep the array's order.
        Set<String> sources = stringSet(o.optJSONArray("disabledSources"));
        Set<AdType> types = new HashSet<AdType>();
        JSONArray typeArray = o.optJSONArray("disabledAdTypes");
        if (typeArray != null) {
            for (int i = 0; i < typeArray.length(); i++) {
                // Any entry that does not exactly match an AdType name throws, which voids the
                // whole config rather than skipping that entry.
                types.add(AdType.valueOf(typeArray.optString(i)));
            }
        }
        return new KillSwitchConfig(
                sources,
                types,
                stringSet(o.optJSONArray("blacklistDevices")),
                stringSet(o.optJSONArray("whitelistApps")));
    }

    private JSONObject encodeKillSwitch(KillSwitchConfig k) throws Exception {
        JSONObject o = new JSONObject();
        o.put("disabledSources", stringArray(k.getDisabledSources()));
        JSONArray types = new JSONArray();
        for (AdType type : k.getDisabledAdTypes()) {
            types.put(type.name());
        }
        o.put("disabledAdTypes", types);
        o.put("blacklistDevices", stringArray(k.getBlacklistDevices()));
        o.put("whitelistApps", stringArray(k.getWhitelistApps()));
        return o;
    }

    private Set<String> stringSet(JSONArray array) {
        Set<String> out = new HashSet<String>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                out.add(array.optString(i));
            }
        }
        return out;
    }

    private JSONArray stringArray(Set<String> values) {
        JSONArray array = new JSONArray();
        for (String value : values) {
            array.put(value);
        }
        return array;
    }

    /**
     * A null map becomes an empty object and entries with null keys are skipped. JSONObject.wrap
     * converts nested maps and collections into JSON forms.
     */
    private JSONObject mapToJson(Map<String, Object> map) throws Exception {
        JSONObject o = new JSONObject();
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                if (entry.getKey() != null) {
                    o.put(entry.getKey(), JSONObject.wrap(entry.getValue()));
                }
            }
        }
        return o;
    }

    /**
     * A LinkedHashMap keeps keys in the order the JSONObject iterator returns them. A missing
     * object gives an empty, read-only map.
     */
    private Map<String, Object> objectToMap(JSONObject o) throws Exception {
        if (o == null) {
            return Collections.emptyMap();
        }
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        Iterator<String> keys = o.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            out.put(key, unwrap(o.get(key)));
        }
        return out;
    }

    private Object unwrap(Object value) throws Exception {
        // A JSON null becomes a Java null, so the key is kept in the map with a null value rather
        // than dropped.
        if (value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            return objectToMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<Object>();
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                list.add(unwrap(array.get(i)));
            }
            return list;
        }
        // Strings, numbers and booleans are returned as org.json parsed them, without converting
        // them to other types.
        return value;
    }
}
