/*
 * Extends a view ad with creative data and a programmatic click. The video controller defaults to
 * VideoController.NONE when not overridden.
 */
package com.ixlabex.trustads.sdk.adapter.api;

import com.ixlabex.trustads.sdk.api.AdCreative;
import com.ixlabex.trustads.sdk.api.VideoController;

public interface AdapterCreativeAd extends AdapterViewAd {
    AdCreative getCreative();

    void performClick();

    default VideoController getVideoController() {
        return VideoController.NONE;
    }
}
