/*
 * Wraps a NetworkClient so that each GET and POST with a non-null callback is logged through
 * Diagnostics. Each request gets a DEBUG start entry with method, url, timeout, short request key,
 * headers and body. When the delegate answers, a second entry records duration, status and
 * response body, or a WARN failure. Both request methods hand the delegate a callback that logs
 * before forwarding, and they turn a null response into onFailure. wrapIfEnabled chooses between
 * this wrapper and the plain client, so the delegate receives the same arguments either way.
 */
package com.ixlabex.trustads.sdk.core;

import com.ixlabex.trustads.sdk.api.LogLevel;
import com.ixlabex.trustads.sdk.diagnostics.Diagnostics;
import com.ixlabex.trustads.sdk.diagnostics.LogEvent;
import com.ixlabex.trustads.sdk.network.NetworkCallback;
import com.ixlabex.trustads.sdk.network.NetworkClient;
import com.ixlabex.trustads.sdk.network.NetworkRequestKey;
import com.ixlabex.trustads.sdk.network.NetworkResponse;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps no per-request state in fields. Start time, key and delivery flag live in locals of each
 * call, so calls do not share state through this object.
 */
final class DebugNetworkClient implements NetworkClient {
    private final NetworkClient delegate;
    private final Diagnostics diagnostics;

    public DebugNetworkClient(NetworkClient delegate, Diagnostics diagnostics) {
        // Both collaborators are required. wrapIfEnabled with enabled true therefore throws for a
        // null client or diagnostics, while with enabled false it returns the client as given.
        if (delegate == null) {
            throw new IllegalArgumentException("delegate is required");
        }
        if (diagnostics == null) {
            throw new IllegalArgumentException("diagnostics is required");
        }
        this.delegate = delegate;
        this.diagnostics = diagnostics;
    }

    /**
     * Builds multi-line key=value text. Method and url pass through safe, so blanks print as "-",
     * and the error prints as SimpleName:message via describe.
     */
    private static String buildFailureMessage(
            String method,
            String url,
            long durationMs,
            String requestKey,
            Throwable error
    ) {
        StringBuilder builder = new StringBuilder();
        builder.append("method=").append(safe(method)).append('\n');
        builder.append("url=").append(safe(url)).append('\n');
        builder.append("durationMs=").append(durationMs).append('\n');
        builder.append("requestKey=").append(requestKey).append('\n');
        builder.append("error=").append(describe(error));
        return builder.toString();
    }

    /**
     * headerCount and headers are printed before the body, with headers sorted by key. bodyBytes
     * counts UTF-8 bytes, not chars, so "é" counts 2, and a null body prints as empty. GET passes
     * null headers and body, giving headerCount=0, headers={} and bodyBytes=0.
     */
    private static String buildRequestMessage(
            String method,
            String url,
            Map<String, String> headers,
            String bodyJson,
            long timeoutMs,
            String requestKey
    ) {
        StringBuilder builder = new StringBuilder();
        builder.append("method=").append(safe(method)).append('\n');
        builder.append("url=").append(safe(url)).append('\n');
        builder.append("timeoutMs=").append(timeoutMs).append('\n');
        builder.append("requestKey=").append(requestKey).append('\n');
        builder.append("headerCount=").append(headerCount(headers)).append('\n');
        builder.append("headers=").append(formatHeaders(headers)).append('\n');
        builder.append("bodyBytes=").append(utf8Bytes(bodyJson)).append('\n');
        builder.append("body=").append(bodyJson == null ? "" : bodyJson);
        return builder.toString();
    }

    /**
     * The first line joins the method with either response=null or the code, success flag and
     * UTF-8 body size. For a null response the text stops after requestKey, with no header or body
     * lines.
     */
    private static String buildResponseMessage(
            String method,
            String url,
            NetworkResponse response,
            long durationMs,
            String requestKey
    ) {
        StringBuilder builder = new StringBuilder();
        builder.append("method=").append(safe(method));
        if (response == null) {
            builder.append(" response=null").append('\n');
        } else {
            builder.append(" code=").append(response.getCode())
                    .append(" successful=").append(response.isSuccessful())
                    .append(" responseBytes=").append(utf8Bytes(response.getBody()))
                    .append('\n');
        }
        builder.append("url=").append(safe(url)).append('\n');
        builder.append("durationMs=").append(durationMs).append('\n');
        builder.append("requestKey=").append(requestKey).append('\n');
        if (response == null) {
            return builder.toString();
        }
        builder.append("responseHeaderCount=").append(headerCount(response.getHeaders())).append('\n');
        builder.append("headers=").append(formatHeaders(response.getHeaders())).append('\n');
        // The response body is appended as-is, so a null body shows as the text null, unlike the
        // request body, which prints as empty.
        builder.append("body=").append(response.getBody());
        return builder.toString();
    }

    /**
     * A null throwable gives "-", and a null or empty message becomes "-". For example, new
     * IllegalStateException() gives "IllegalStateException:-".
     */
    private static String describe(Throwable throwable) {
        if (throwable == null) {
            return "-";
        }
        String message = throwable.getMessage();
        return throwable.getClass().getSimpleName() + ":" + (message == null || message.isEmpty() ? "-" : message);
    }

    /**
     * A start time of zero or less yields 0. A clock that moved backwards is clamped to 0 rather
     * than logged as a negative duration.
     */
    private static long elapsed(long startedAt) {
        if (startedAt <= 0L) {
            return 0L;
        }
        return Math.max(0L, System.currentTimeMillis() - startedAt);
    }

    /**
     * Null keys are dropped and null values print as empty; if only null keys were present the
     * result is still {}. The TreeMap gives alphabetical order, so {b=1, a=2} prints a then b,
     * each on its own indented line.
     */
    private static String formatHeaders(Map<String, String> headers) {
        if (headers == null || headers.isEmpty()) {
            return "{}";
        }
        TreeMap<String, String> sorted = new TreeMap<String, String>();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            sorted.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        if (sorted.isEmpty()) {
            return "{}";
        }
        StringBuilder builder = new StringBuilder();
        builder.append('{');
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            builder.append('\n');
            builder.append("  ").append(entry.getKey()).append(": ").append(entry.getValue());
        }
        builder.append('\n').append('}');
        return builder.toString();
    }

    /**
     * Counts the raw map size, so entries with null keys that formatHeaders drops are still
     * counted here.
     */
    private static int headerCount(Map<String, String> headers) {
        return headers == null ? 0 : headers.size();
    }

    /**
     * Builds one LogEvent from level, event name, message and optional throwable and passes it to
     * the diagnostics logger.
     */
    private void log(LogLevel level, String event, String message, Throwable throwable) {
        this.diagnostics.getLogger().log(
                new LogEvent.Builder(level, event)
                        .message(message)
                        .error(throwable)
                        .build()
        );
    }

    private static String safe(String value) {
        // Whitespace-only text also counts as blank, but a non-blank value is returned untrimmed.
        return value == null || value.trim().isEmpty() ? "-" : value;
    }

    /**
     * Keeps at most the first 12 characters: a 40-character key logs as its first 12, and a
     * 5-character key logs whole. Null or empty gives "-".
     */
    private static String shortKey(String requestKey) {
        if (requestKey == null || requestKey.isEmpty()) {
            return "-";
        }
        return requestKey.length() <= 12 ? requestKey : requestKey.substring(0, 12);
    }

    private static int utf8Bytes(String value) {
        if (value == null) {
            return 0;
        }
        return value.getBytes(StandardCharsets.UTF_8).length;
    }

    /**
     * With enabled false the given client itself is returned, so no logging and no extra callback
     * layer are added.
     */
    public static NetworkClient wrapIfEnabled(NetworkClient networkClient, Diagnostics diagnostics, boolean enabled) {
        return enabled ? new DebugNetworkClient(networkClient, diagnostics) : networkClient;
    }

    @Override
    public void getJson(final String url, final long timeoutMs, final NetworkCallback callback) {
        // With no callback there is no one to answer, so the request is neither logged nor sent.
        if (callback == null) {
            return;
        }
        // The start time is taken before the start log, so logged durations include that logging
        // as well as the delegate call.
        final long startedAt = System.currentTimeMillis();
        // For GET the key is derived from the url alone. It only tags the log lines and is not
        // passed to the delegate.
        final String requestKey = shortKey(NetworkRequestKey.getJson(url));
        log(
                LogLevel.DEBUG,
                "network_get_start",
                buildRequestMessage("GET", url, null, null, timeoutMs, requestKey),
                null
        );
        // A synchronous throw from the delegate is logged and passed to onFailure, so callers see
        // one failure path for sync and async errors; a throw from a callback already answered is
        // passed on instead.
        final boolean[] delivered = new boolean[1];
        try {
            this.delegate.getJson(url, timeoutMs, new NetworkCallback() {
                @Override
                public void onFailure(Throwable error) {
                    long durationMs = elapsed(startedAt);
                    log(
                            LogLevel.WARN,
                            "network_get_failure",
                            buildFailureMessage("GET", url, durationMs, requestKey, error),
                            error
                    );
                    // The flag is set before forwarding. If callback.onFailure then throws
                    // synchronously, the outer catch rethrows it instead of calling onFailure a
                    // second time.
                    delivered[0] = true;
                    callback.onFailure(error);
                }

                @Override
                public void onSuccess(NetworkResponse response) {
                    long durationMs = elapsed(startedAt);
                    // A null response is turned into an IllegalStateException on the failure path,
                    // so callers never receive onSuccess(null).
                    if (response == null) {
                        log(
                                LogLevel.WARN,
                                "network_get_empty_response",
                                buildResponseMessage("GET", url, null, durationMs, requestKey),
                                null
                        );
                        delivered[0] = true;
                        callback.onFailure(new IllegalStateException("network response is null"));
                        return;
                    }
                    // Responses with isSuccessful false still go to onSuccess; only the log level
                    // rises from DEBUG to WARN.
                    log(
                            response.isSuccessful() ? LogLevel.DEBUG : LogLevel.WARN,
                            "network_get_response",
                            buildResponseMessage("GET", url, response, durationMs, requestKey),
                            null
                    );
                    delivered[0] = true;
                    callback.onSuccess(response);
                }
            });
        } catch (Throwable error) {
            if (delivered[0]) {
                rethrowUnchecked(error);
                return;
            }
            long durationMs = elapsed(startedAt);
            log(
                    LogLevel.WARN,
                    "network_get_failure",
                    buildFailureMessage("GET", url, durationMs, requestKey, error),
                    error
            );
            callback.onFailure(error);
        }
    }

    @Override
    public void postJson(
            final String url,
            final Map<String, String> headers,
            final String bodyJson,
            final long timeoutMs,
            final NetworkCallback callback
    ) {
        if (callback == null) {
            return;
        }
        final long startedAt = System.currentTimeMillis();
        // For POST the key is derived from url, headers and body together.
        final String requestKey = shortKey(NetworkRequestKey.postJson(url, headers, bodyJson));
        log(
                LogLevel.DEBUG,
                "network_post_start",
                buildRequestMessage("POST", url, headers, bodyJson, timeoutMs, requestKey),
                null
        );
        // A one-element array is used because the anonymous callback can only capture effectively
        // final locals, yet it must set a flag the catch block below can read.
        final boolean[] delivered = new boolean[1];
        try {
            this.delegate.postJson(url, headers, bodyJson, timeoutMs, new NetworkCallback() {
                @Override
                public void onFailure(Throwable error) {
                    long durationMs = elapsed(startedAt);
                    log(
                            LogLevel.WARN,
                            "network_post_failure",
                            buildFailureMessage("POST", url, durationMs, requestKey, error),
                            error
                    );
                    delivered[0] = true;
                    callback.onFailure(error);
                }

                @Override
                public void onSuccess(NetworkResponse response) {
                    long durationMs = elapsed(startedAt);
                    // Same null-response handling as GET, logged under the POST event names.
                    if (response == null) {
                        log(
                                LogLevel.WARN,
                                "network_post_empty_response",
                                buildResponseMessage("POST", url, null, durationMs, requestKey),
                                null
                        );
                        delivered[0] = true;
                        callback.onFailure(new IllegalStateException("network response is null"));
                        return;
                    }
                    log(
                            response.isSuccessful() ? LogLevel.DEBUG : LogLevel.WARN,
                            "network_post_response",
                            buildResponseMessage("POST", url, response, durationMs, requestKey),
                            null
                    );
                    delivered[0] = true;
                    callback.onSuccess(response);
                }
            });
        } catch (Throwable error) {
            if (delivered[0]) {
                rethrowUnchecked(error);
                return;
            }
            long durationMs = elapsed(startedAt);
            log(
                    LogLevel.WARN,
                    "network_post_failure",
                    buildFailureMessage("POST", url, durationMs, requestKey, error),
                    error
            );
            callback.onFailure(error);
        }
    }

    /** Throws a callback's unchecked throwable on, for a request whose callback was already answered. */
    private static void rethrowUnchecked(Throwable error) {
        // A RuntimeException or Error is thrown as the same object, so it keeps its type and stack
        // trace.
        if (error instanceof RuntimeException) {
            throw (RuntimeException) error;
        }
        if (error instanceof Error) {
            throw (Error) error;
        }
    }
}
