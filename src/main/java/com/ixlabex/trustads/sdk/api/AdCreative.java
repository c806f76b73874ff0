/*
 * Immutable carrier for one ad's creative content: its id, texts, media and landing URLs, a
 * landing URL type and extra fields. Every string is stored non-null, with a null argument
 * becoming empty text, so the getters need no null checks. Unlike the request classes, strings are
 * not trimmed. The extras are copied and wrapped read-only, so later edits to the caller's map do
 * not show through.
 */
package com.ixlabex.trustads.sdk.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 广告创意信息。
 * <p>
 * 中文说明：
 * 该对象表达一条广告的创意素材信息，包括标题、描述、图片、落地页等字段。
 *
 * English (for translation/documentation):
 * An ad creative object that carries creative assets and metadata (title/description/media/landing page).
 */
public final class AdCreative {
    /**
     * Empty text, not null, means no id was supplied; the same holds for every other string field.
     */
    @NonNull private final String adId;
    @NonNull private final String title;
    @NonNull private final String description;
    @NonNull private final String iconUrl;
    @NonNull private final String imageUrl;
    @NonNull private final String videoUrl;
    @NonNull private final String landingUrl;
    /**
     * Stored exactly as passed, with no range check.
     */
    private final int landingUrlType;
    @NonNull private final String ctaText;
    @NonNull private final String promotionType;
    @NonNull private final String promotionDescription;
    @NonNull private final Map<String, Object> extra;

    public AdCreative(@Nullable String adId,
                      @Nullable String title,
                      @Nullable String description,
                      @Nullable String iconUrl,
                      @Nullable String imageUrl,
                      @Nullable String videoUrl,
                      @Nullable String landingUrl,
                      int landingUrlType,
                      @Nullable String ctaText,
                      @Nullable String promotionType,
                      @Nullable String promotionDescription,
                      @Nullable Map<String, Object> extra) {
        this.adId = safe(adId);
        this.title = safe(title);
        this.description = safe(description);
        this.iconUrl = safe(iconUrl);
        this.imageUrl = safe(imageUrl);
        this.videoUrl = safe(videoUrl);
        this.landingUrl = safe(landingUrl);
        this.landingUrlType = landingUrlType;
        this.ctaText = safe(ctaText);
        this.promotionType = safe(promotionType);
        this.promotionDescription = safe(promotionDescription);
        // A null map yields the empty map and any other map is copied before wrapping. Both
        // results reject modification.
        this.extra = extra == null ? Collections.emptyMap() : Collections.unmodifiableMap(new HashMap<>(extra));
    }

    /**
     * Only null is replaced, and whitespace is kept, so " Buy " stays " Buy ".
     */
    private static String safe(String value) {
        return value == null ? "" : value;
    }

    @NonNull
    public String getAdId() {
        return adId;
    }

    @NonNull
    public String getCtaText() {
        return ctaText;
    }

    @NonNull
    public String getDescription() {
        return description;
    }

    @NonNull
    public Map<String, Object> getExtra() {
        return extra;
    }

    @NonNull
    public String getIconUrl() {
        return iconUrl;
    }

    @NonNull
    public String getImageUrl() {
        return imageUrl;
    }

    @NonNull
    public String getLandingUrl() {
        return landingUrl;
    }

    public int getLandingUrlType() {
        return landingUrlType;
    }

    @NonNull
    public String getPromotionDescription() {
        return promotionDescription;
    }

    @NonNull
    public String getPromotionType() {
        return promotionType;
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    @NonNull
    public String getVideoUrl() {
        return videoUrl;
    }
}
