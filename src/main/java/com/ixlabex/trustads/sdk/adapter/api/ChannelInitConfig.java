/*
 * Holds a channel's initialization settings: the channel name, app key and secret, media id, and
 * extra string pairs. Every field is final, and the extra map is copied so it cannot change
 * afterward.
 */
package com.ixlabex.trustads.sdk.adapter.api;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ChannelInitConfig {
    private final String channel;
    private final String appKey;
    private final String appSecret;
    private final String mediaId;
    private final Map<String, String> extra;

    public ChannelInitConfig(String channel, String appKey, String appSecret, String mediaId,
                             Map<String, String> extra) {
        this.channel = channel;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.mediaId = mediaId;
        // A null map becomes an empty map. Otherwise the map is copied into a read-only view, so
        // later edits to the caller's map are not seen here, and calling put on the result throws
        // UnsupportedOperationException.
        this.extra = extra == null ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<>(extra));
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getChannel() {
        return channel;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    public String getMediaId() {
        return mediaId;
    }
}
