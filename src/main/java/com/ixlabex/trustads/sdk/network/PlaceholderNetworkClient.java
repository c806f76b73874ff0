/*
 * postJson fails synchronously on the calling thread with an IOException naming the URL. getJson
 * keeps the interface default, which throws UnsupportedOperationException.
 */
package com.ixlabex.trustads.sdk.network;

import java.io.IOException;
import java.util.Map;

/**
 * 占位实现：永远失败。
 */
public final class PlaceholderNetworkClient implements NetworkClient {
    @Override
    public void postJson(String url,
                         Map<String, String> headers,
                         String jsonBody,
                         long timeoutMs,
                         NetworkCallback callback) {
        callback.onFailure(new IOException("NetworkClient placeholder, url=" + url));
    }
}
