/*
 * A view ad that also exposes its creative, a click trigger and its video controller.
 */
package com.ixlabex.trustads.sdk.api;

public interface CreativeAd extends ViewAd {
    void performClick();

    AdCreative getCreative();

    VideoController getVideoController();
}
