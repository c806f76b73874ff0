/*
 * Ad formats. Every value except NATIVE has a matching load method on AdSdk.
 */
package com.ixlabex.trustads.sdk.api;

public enum AdType {
    SPLASH,
    FEED,
    REWARD_VIDEO,
    INTERSTITIAL,
    NATIVE,
    BANNER,
    IMAGE_TEXT,
    VIDEO
}
