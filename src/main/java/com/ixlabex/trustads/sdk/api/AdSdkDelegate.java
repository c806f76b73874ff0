/*
 * Contract that AdSdk forwards every call to. It covers initialization, the two identifier
 * lookups, slot configuration, reporting and one load method per ad format. init returns a state
 * directly. The lookup, config and report methods return nothing and take listeners. Each load
 * method returns a handle and takes an AdLoadListener typed to CreativeAd.
 */
package com.ixlabex.trustads.sdk.api;

public interface AdSdkDelegate {
    SdkInitState init(SdkInitRequest request, InitListener listener);

    void getOpenID(OpenIdListener listener);

    void getZXID(ZxIdListener listener);

    void getSlotConfig(AdSlotConfigRequest request, AdSlotConfigListener listener);

    void report(AdReportRequest request, AdReportListener listener);

    AdLoadHandle loadSplashAd(AdDisplayRequest request, AdLoadListener<CreativeAd> listener);

    AdLoadHandle loadInterstitialAd(AdDisplayRequest request, AdLoadListener<CreativeAd> listener);

    AdLoadHandle loadRewardVideoAd(AdDisplayRequest request, AdLoadListener<CreativeAd> listener);

    AdLoadHandle loadFeedAd(AdDisplayRequest request, AdLoadListener<CreativeAd> listener);

    AdLoadHandle loadImageTextAd(AdDisplayRequest request, AdLoadListener<CreativeAd> listener);

    AdLoadHandle loadVideoAd(AdDisplayRequest request, AdLoadListener<CreativeAd> listener);

    AdLoadHandle loadBannerAd(AdDisplayRequest request, AdLoadListener<CreativeAd> listener);
}
