/*
 * Factory for one channel: it names the channel, reports its API version and SDK availability, and
 * creates the ChannelAdapter.
 */
package com.ixlabex.trustads.sdk.adapter.api;

public interface ChannelAdapterProvider {
    int API_VERSION = 1;
    String META_DATA_PREFIX = "com.ixlabex.trustads.adapter.";

    String channel();

    int apiVersion();

    boolean isSdkAvailable();

    ChannelAdapter create();
}
