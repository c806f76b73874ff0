/*
 * Holds one ad slot's configuration: ids, ad type, rule type, cache count, ordered ad sources, and
 * four option maps for frequency control, style, switch strategy and extra. All collections are
 * read-only copies taken in the constructor. withSources produces a new instance instead of
 * changing this one.
 */
package com.ixlabex.trustads.sdk.adapter.api;

import com.ixlabex.trustads.sdk.api.AdSource;
import com.ixlabex.trustads.sdk.api.AdType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SlotConfig {
    private final String slotId;
    private final String slotName;
    private final AdType adType;
    private final String ruleType;
    /**
     * Stored without a range check.
     */
    private final int cacheCount;
    private final List<AdSource> sources;
    private final Map<String, Object> frequencyControl;
    private final Map<String, Object> styleConfig;
    private final Map<String, Object> switchStrategy;
    private final Map<String, Object> extra;

    /**
     * All four option maps become empty.
     */
    public SlotConfig(String slotId, String slotName, AdType adType, String ruleType, int cacheCount,
                      List<AdSource> sources) {
        this(slotId, slotName, adType, ruleType, cacheCount, sources, null, null, null, null);
    }

    public SlotConfig(String slotId, String slotName, AdType adType, String ruleType, int cacheCount,
                      List<AdSource> sources, Map<String, Object> frequencyControl,
                      Map<String, Object> styleConfig, Map<String, Object> switchStrategy,
                      Map<String, Object> extra) {
        this.slotId = slotId;
        this.slotName = slotName;
        this.adType = adType;
        this.ruleType = ruleType;
        this.cacheCount = cacheCount;
        // Copies the list so later changes by the caller do not affect this slot. A null sources
        // list throws NullPointerException here.
        this.sources = Collections.unmodifiableList(new ArrayList<>(sources));
        this.frequencyControl = immutableMap(frequencyControl);
        this.styleConfig = immutableMap(styleConfig);
        this.switchStrategy = immutableMap(switchStrategy);
        this.extra = immutableMap(extra);
    }

    /**
     * Null or empty input becomes the shared empty map. Any other map is copied one level deep
     * into a read-only view, so the map's values themselves are not copied.
     */
    private static Map<String, Object> immutableMap(Map<String, Object> values) {
        if (values == null || values.isEmpty()) {
            return Collections.emptyMap();
        }
        return Collections.unmodifiableMap(new HashMap<>(values));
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

    /**
     * Returns a new slot that keeps every other field and uses the new source order. This slot is
     * left unchanged, and the new list is copied like any other.
     */
    public SlotConfig withSources(List<AdSource> reorderedSources) {
        return new SlotConfig(slotId, slotName, adType, ruleType, cacheCount, reorderedSources,
                frequencyControl, styleConfig, switchStrategy, extra);
    }
}
