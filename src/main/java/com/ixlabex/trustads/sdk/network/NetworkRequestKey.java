/*
 * Builds request keys by hashing a canonical text of the request with SHA-256 and returning the
 * digest as lowercase hex, two characters per byte.
 */
package com.ixlabex.trustads.sdk.network;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求 Key 生成工具（用于飞行中合并/缓存存取）。
 */
public final class NetworkRequestKey {

    private NetworkRequestKey() {
    }

    /**
     * GET 请求 key。
     */
    public static String getJson(String url) {
        // A null URL gives the same key as an empty URL.
        return sha256("GET|" + (url == null ? "" : url));
    }

    /**
     * POST 请求 key（包含 url/header/body）。
     */
    public static String postJson(String url, Map<String, String> headers, String jsonBody) {
        StringBuilder sb = new StringBuilder();
        // The text has the form POST|url|k1=v1&k2=v2&|body. Headers {b=2, a=1} are written as
        // "a=1&b=2&", so the order of the caller's map does not change the key.
        sb.append("POST|").append(url == null ? "" : url).append('|');
        if (headers != null && !headers.isEmpty()) {
            // 为了确保顺序无关，按 key 排序后拼接
            Map<String, String> sorted = new TreeMap<>(headers);
            for (Map.Entry<String, String> e : sorted.entrySet()) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        sb.append('|').append(jsonBody == null ? "" : jsonBody);
        return sha256(sb.toString());
    }

    /**
     * If hashing fails, the fallback is String.hashCode in decimal, a much shorter format than the
     * hex digest.
     */
    private static String sha256(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] digest = md.digest(input.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // 兜底：不要让 key 生成导致异常影响主流程
            return String.valueOf(input.hashCode());
        }
    }
}
