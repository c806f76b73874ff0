/*
 * Immutable HTTP result holding a status code, a body with null turned into "", and a header map
 * with null turned into an empty map.
 */
package com.ixlabex.trustads.sdk.network;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * NetworkClient 的执行结果。
 */
public final class NetworkResponse {

    private final int code;
    private final String body;
    private final Map<String, String> headers;

    public NetworkResponse(int code, String body, Map<String, String> headers) {
        this.code = code;
        this.body = body == null ? "" : body;
        // Copying before wrapping means later changes to the caller's map do not show through.
        this.headers = headers == null ? Collections.emptyMap() : Collections.unmodifiableMap(new HashMap<>(headers));
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Only 200 through 299 count as success, so a 304 or another 3xx response does not.
     */
    public boolean isSuccessful() {
        return code >= 200 && code <= 299;
    }
}
