/*
 * Named stages of the ad lifecycle, from INIT through REPORT, RESOURCE and PRIVACY.
 */
package com.ixlabex.trustads.sdk.api;

public enum AdStage {
    INIT,
    CONFIG,
    LOAD,
    CACHE,
    RENDER,
    SHOW,
    EXPOSE,
    CLICK,
    CLOSE,
    DESTROY,
    REPORT,
    RESOURCE,
    PRIVACY
}
