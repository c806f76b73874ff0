/*
 * Static entry point that forwards every call to a single AdSdkDelegate. The delegate is found on
 * first use by reflection: the core class is loaded by name and its no-argument getInstance is
 * called. After one success the result is cached and reused with double-checked locking. A failed
 * lookup throws and caches nothing, so the next call tries again.
 */
package com.ixlabex.trustads.sdk.api;

import java.lang.reflect.Method;

public final class AdSdk {
    private AdSdk() {
    }

    private static final String CORE_CLASS = "com.ixlabex.trustads.sdk.core.CoreAdSdk";
    /**
     * volatile, so a delegate assigned inside the lock is visible to threads that read it on the
     * lock-free fast path.
     */
    private static volatile AdSdkDelegate delegate;

    /**
     * Every method resolves the delegate first. Any call, not only init, can therefore trigger the
     * lookup and throw when the core class cannot be loaded.
     */
    public static SdkInitState init(SdkInitRequest request, InitListener listener) {
        return requireDelegate().init(request, listener);
    }

    public static void getOpenID(OpenIdListener listener) {
        requireDelegate().getOpenID(listener);
    }

    public static void getZXID(ZxIdListener listener) {
        requireDelegate().getZXID(listener);
    }

    public static void getSlotConfig(AdSlotConfigRequest request, AdSlotConfigListener listener) {
        requireDelegate().getSlotConfig(request, listener);
    }

    public static void report(AdReportRequest request, AdReportListener listener) {
        requireDelegate().report(request, listener);
    }

    public static AdLoadHandle loadSplashAd(AdDisplayRequest request, AdLoadListener<CreativeAd> listener) {
        return requireDelegate().loadSplashAd(request, listener);
    }

    public static AdLoadHandle loadInterstitialAd(AdDisplayRequest request, AdLoadListener<CreativeAd> listener) {
        return requireDelegate().loadInterstitialAd(request, listener);
    }

    public static AdLoadHandle loadRewardVideoAd(AdDisplayRequest request, AdLoadListener<CreativeAd> listener) {
        return requireDelegate().loadRewardVideoAd(request, listener);
    }

    public static AdLoadHandle loadFeedAd(AdDisplayRequest request, AdLoadListener<CreativeAd> listener) {
        return requireDelegate().loadFeedAd(request, listener);
    }

    public static AdLoadHandle loadImageTextAd(AdDisplayRequest request, AdLoadListener<CreativeAd> listener) {
        return requireDelegate().loadImageTextAd(request, listener);
    }

    public static AdLoadHandle loadVideoAd(AdDisplayRequest request, AdLoadListener<CreativeAd> listener) {
        return requireDelegate().loadVideoAd(request, listener);
    }

    public static AdLoadHandle loadBannerAd(AdDisplayRequest request, AdLoadListener<CreativeAd> listener) {
        return requireDelegate().loadBannerAd(request, listener);
    }

    private static AdSdkDelegate requireDelegate() {
        AdSdkDelegate current = delegate;
        if (current != null) {
            return current;
        }
        // The second check under the lock stops two threads that both saw null from resolving the
        // delegate and assigning it twice.
        synchronized (AdSdk.class) {
            current = delegate;
            if (current != null) {
                return current;
            }
            try {
                Class<?> impl = Class.forName(CORE_CLASS);
                Method getInstance = impl.getDeclaredMethod("getInstance");
                // Invoking with a null receiver requires getInstance to be static. If it is an
                // instance method, invoke throws, and the catch below handles that.
                Object instance = getInstance.invoke(null);
                if (!(instance instanceof AdSdkDelegate)) {
                    throw new IllegalStateException("Core implementation does not implement AdSdkDelegate");
                }
                delegate = (AdSdkDelegate) instance;
                return delegate;
            } catch (Throwable t) {
                throw new IllegalStateException("Ad SDK Core is unavailable. Add the adsdk-core dependency to the application.", t);
            }
        }
    }
}
