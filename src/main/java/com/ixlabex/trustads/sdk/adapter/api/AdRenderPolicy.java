/*
 * Computes pixel sizes for ad rendering from the context's display metrics. Width never drops
 * below 80 percent of the screen, and height falls back to a 16:9 ratio when no height is given.
 */
package com.ixlabex.trustads.sdk.adapter.api;

import android.content.Context;
import android.util.DisplayMetrics;

import com.ixlabex.trustads.sdk.api.AdType;

public final class AdRenderPolicy {
    /**
     * With a 1080 px wide screen this gives a minimum width of 864 px.
     */
    public static final float MIN_WIDTH_RATIO = 0.8f;

    private static final float DEFAULT_ASPECT_WIDTH_OVER_HEIGHT = 16f / 9f;

    private AdRenderPolicy() {
    }

    /**
     * Rounds to the nearest pixel. For example, 300 dp at density 2.75 gives 825 px.
     */
    public static int dpToPx(Context context, int dp) {
        DisplayMetrics metrics = metrics(context);
        return Math.round(dp * metrics.density);
    }

    /**
     * Interstitial and reward video are the only types treated as fullscreen-only.
     */
    public static boolean isFullscreenOnly(AdType adType) {
        return adType == AdType.INTERSTITIAL || adType == AdType.REWARD_VIDEO;
    }

    public static int minWidthPx(Context context) {
        return Math.round(screenWidthPx(context) * MIN_WIDTH_RATIO);
    }

    /**
     * A positive height in dp wins. Otherwise height is the resolved width divided by 16/9, for
     * example 864 px wide gives 486 px, and the result is never below 1 px.
     */
    public static int resolveMediaHeightPx(Context context, Integer widthDp, Integer heightDp) {
        if (heightDp != null && heightDp > 0) {
            return dpToPx(context, heightDp);
        }
        int widthPx = resolveWidthPx(context, widthDp);
        return Math.max(1, Math.round(widthPx / DEFAULT_ASPECT_WIDTH_OVER_HEIGHT));
    }

    /**
     * A missing or non-positive width gives the minimum. A given width is raised to it, so on a
     * 1080 px screen at density 2.75, 300 dp (825 px) becomes 864 while 400 dp (1100 px) stays
     * 1100.
     */
    public static int resolveWidthPx(Context context, Integer widthDp) {
        int minWidth = minWidthPx(context);
        if (widthDp == null || widthDp <= 0) {
            return minWidth;
        }
        return Math.max(minWidth, dpToPx(context, widthDp));
    }

    public static int screenWidthPx(Context context) {
        return metrics(context).widthPixels;
    }

    /**
     * Every size depends on this lookup, so the context must not be null.
     */
    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
