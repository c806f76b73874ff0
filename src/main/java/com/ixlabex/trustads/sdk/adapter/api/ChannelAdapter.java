/*
 * Defines one ad channel's adapter. It is initialized with a ChannelInitConfig, reports readiness
 * and which AdTypes it supports, and loads ads from an AdContext and AdSource. Results come back
 * through AdapterLoadCallback, along with a load handle.
 */
package com.ixlabex.trustads.sdk.adapter.api;

import android.content.Context;

import com.ixlabex.trustads.sdk.api.AdSource;
import com.ixlabex.trustads.sdk.api.AdType;

public interface ChannelAdapter {
    String getChannel();

    void initialize(Context context, ChannelInitConfig config, AdapterInitCallback callback);

    boolean isReady();

    boolean isSupport(AdType adType);

    AdapterLoadHandle loadAd(AdContext adContext, AdSource source, AdapterLoadCallback callback);

    void destroy();
}
