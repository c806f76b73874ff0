package com.ixlabex.trustads.sdk.network;

import java.util.Map;

/**
 * 最小网络方法抽象（解耦底层 HTTP 客户端）。
 */
public interface NetworkClient {

    /**
     * GET 请求。
     *
     * @param timeoutMs 单次请求超时时间（毫秒）
     */
    default void getJson(String url, long timeoutMs, NetworkCallback callback) {
        // Throws straight to the caller, so the callback is never invoked.
        throw new UnsupportedOperationException("GET is not supported by this NetworkClient");
    }

    /**
     * POST 请求（body 为 JSON）。
     *
     * @param timeoutMs 单次请求超时时间（毫秒）
     */
    void postJson(String url,
                  Map<String, String> headers,
                  String jsonBody,
                  long timeoutMs,
                  NetworkCallback callback);
}
