/*
 * Immutable configuration for one ad slot: identity, ad type, rule type, cache count, a list of
 * sources, and free-form maps for frequency, style, switching and extras. The constructor turns
 * missing values into defaults, so every getter except getAdType returns non-null. It also copies
 * each input collection, so later changes by the caller do not show through.
 */
package com.ixlabex.trustads.sdk.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdSlotConfig {
    private final String slotId;
    private final String slotName;
    private final AdType adType;
    private final String ruleType;
    private final int cacheCount;
    private final List<AdSource> sources;
    private final Map<String, Object> frequencyControl;
    private final Map<String, Object> styleConfig;
    private final Map<String, Object> switchStrategy;
    private final Map<String, Object> extra;

    public AdSlotConfig(
            String slotId,
            String slotName,
            AdType adType,
            String ruleType,
            int cacheCount,
            List<AdSource> sources
    ) {
        // The short form passes null for all four maps, which become empty maps.
        this(slotId, slotName, adType, ruleType, cacheCount, sources, null, null, null, null);
    }

    public AdSlotConfig(
            String slotId,
            String slotName,
            AdType adType,
            String ruleType,
            int cacheCount,
            List<AdSource> sources,
            Map<String, Object> frequencyControl,
            Map<String, Object> styleConfig,
            Map<String, Object> switchStrategy,
            Map<String, Object> extra
    ) {
        this.slotId = slotId == null ? "" : slotId;
        this.slotName = slotName == null ? "" : slotName;
        this.adType = adType;
        // A null rule type defaults to "waterfall". No string here is trimmed.
        this.ruleType = ruleType == null ? "waterfall" : ruleType;
        // Stored unchecked, so zero or negative counts pass.
        this.cacheCount = cacheCount;
        // A null list becomes the shared empty list. Otherwise the list is copied first and then
        // wrapped, which keeps the caller's order.
        this.sources = sources == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(sources));
        this.frequencyControl = immutableMap(frequencyControl);
        this.styleConfig = immutableMap(styleConfig);
        this.switchStrategy = immutableMap(switchStrategy);
        this.extra = immutableMap(extra);
    }

    /**
     * Null and empty inputs both return the shared empty map, so callers need no null checks. Any
     * other map is copied into a HashMap, which does not keep the source's iteration order, and
     * then wrapped read-only.
     */
    private static Map<String, Object> immutableMap(Map<String, Object> source) {
        if (source == null || source.isEmpty()) {
            return Collections.emptyMap();
        }
        return Collections.unmodifiableMap(new HashMap<>(source));
    }

    public AdType getAdType() {
        return adType;
    }

    public int getCacheCount() {
        return cacheCount;
    }

    public Map<String, Object> getExtra() {
        return extra;
    }

    public Map<String, Object> getFrequencyControl() {
        return frequencyControl;
    }

    public String getRuleType() {
        return ruleType;
    }

    public String getSlotId() {
        return slotId;
    }

    public String getSlotName() {
        return slotName;
    }

    public List<AdSource> getSources() {
        return sources;
    }

    public Map<String, Object> getStyleConfig() {
        return styleConfig;
    }

    public Map<String, Object> getSwitchStrategy() {
        return switchStrategy;
    }
}
