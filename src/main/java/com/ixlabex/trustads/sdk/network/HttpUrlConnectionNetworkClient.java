/*
 * Performs GET and JSON POST requests with HttpURLConnection on an executor. Each public call
 * wraps the caller's callback with terminal so that at most one of onSuccess or onFailure reaches
 * it, then submits doGet or doPostJson. A rejected submission reports failure at once on the
 * calling thread. The workers apply one timeout to both connect and read, and read the body from
 * the error stream for status 400 and above. They flatten headers into a NetworkResponse and
 * disconnect in a finally block before invoking the callback.
 */
package com.ixlabex.trustads.sdk.network;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 基于 {@link HttpURLConnection} 的 NetworkClient 实现。
 * <p>
 * - 不引入第三方依赖。
 * - 异步回调：成功/失败都只回调一次。
 */
public final class HttpUrlConnectionNetworkClient implements NetworkClient {

    private final Executor executor;

    public HttpUrlConnectionNetworkClient() {
        // The default executor is an unbounded cached pool whose threads, created on demand and
        // reused when idle, are named adsdk-http.
        this(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "adsdk-http");
            return t;
        }));
    }

    public HttpUrlConnectionNetworkClient(Executor executor) {
        this.executor = executor;
    }

    @Override
    public void getJson(String url, long timeoutMs, NetworkCallback callback) {
        // A null callback drops the request, so no connection is opened.
        if (callback == null) return;
        // The same wrapper goes to both execute and the task, so the rejection path and the worker
        // share one completion flag.
        final NetworkCallback cb = terminal(callback);
        execute(() -> doGet(url, timeoutMs, cb), cb);
    }

    @Override
    public void postJson(String url,
                         Map<String, String> headers,
                         String jsonBody,
                         long timeoutMs,
                         NetworkCallback callback) {
        if (callback == null) return;
        final NetworkCallback cb = terminal(callback);
        execute(() -> doPostJson(url, headers, jsonBody, timeoutMs, cb), cb);
    }

    private void execute(Runnable task, NetworkCallback callback) {
        try {
            executor.execute(task);
        } catch (Throwable t) {
            callback.onFailure(t);
        }
    }

    /**
     * Converts a millisecond timeout to the int HttpURLConnection takes. 0 stays 0, which
     * HttpURLConnection treats as no timeout, and 3_000_000_000 is capped to 2147483647. Negative
     * values throw, and in doGet or doPostJson that throw ends up in onFailure.
     */
    public static int toSocketTimeout(long timeoutMs) {
        if (timeoutMs < 0) {
            throw new IllegalArgumentException("timeoutMs must be >= 0; 0 disables timeout control");
        }
        return (int) Math.min(Integer.MAX_VALUE, timeoutMs);
    }

    private void doGet(String url, long timeoutMs, NetworkCallback callback) {
        Throwable error = null;
        NetworkResponse response = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // This sits inside the try, so an IllegalArgumentException from a negative timeout
            // becomes a failure callback instead of escaping the worker.
            int socketTimeout = toSocketTimeout(timeoutMs);
            conn.setConnectTimeout(socketTimeout);
            conn.setReadTimeout(socketTimeout);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setUseCaches(false);

            // Sends the request and blocks until the status line arrives or the read timeout
            // expires.
            int code = conn.getResponseCode();
            // For error statuses getInputStream throws, so the body is read from the error stream;
            // that stream may be null, which readBody turns into "".
            InputStream is = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String body = readBody(is);
            response = new NetworkResponse(code, body, flattenHeaders(conn.getHeaderFields()));
        } catch (Throwable t) {
            error = t;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // The callback runs only after disconnect. Exceptions from user code are swallowed by the
        // terminal wrapper.
        if (error == null) {
            callback.onSuccess(response);
        } else {
            callback.onFailure(error);
        }
    }

    private void doPostJson(String url, Map<String, String> headers, String jsonBody, long timeoutMs, NetworkCallback callback) {
        Throwable error = null;
        NetworkResponse response = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            int socketTimeout = toSocketTimeout(timeoutMs);
            conn.setConnectTimeout(socketTimeout);
            conn.setReadTimeout(socketTimeout);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            // Output must be enabled before getOutputStream can be used.
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("Accept", "application/json");

            // Caller headers are set after the defaults, so a caller-supplied Content-Type or
            // Accept replaces them.
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            // A null body is sent as a zero-length payload.
            byte[] bytes = (jsonBody == null ? "" : jsonBody).getBytes(StandardCharsets.UTF_8);
            // Declares Content-Length up front so the connection streams instead of buffering; the
            // length must equal the bytes written.
            conn.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream os = conn.getOutputStream()) {
                os.write(bytes);
            }

            int code = conn.getResponseCode();
            InputStream is = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String body = readBody(is);
            response = new NetworkResponse(code, body, flattenHeaders(conn.getHeaderFields()));
        } catch (Throwable t) {
            error = t;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (error == null) {
            callback.onSuccess(response);
        } else {
            callback.onFailure(error);
        }
    }

    /**
     * Keeps only the first value of each header, so two Set-Cookie values leave just the first. It
     * skips the null key that HttpURLConnection uses for the status line.
     */
    private Map<String, String> flattenHeaders(Map<String, List<String>> raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null) return out;
        for (Map.Entry<String, List<String>> entry : raw.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null || entry.getValue().isEmpty()) continue;
            out.put(entry.getKey(), entry.getValue().get(0));
        }
        return out;
    }

    /**
     * Lines are appended without separators, so a body of "a\nb" comes back as "ab".
     */
    private String readBody(InputStream is) throws Exception {
        if (is == null) return "";
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        }
        return sb.toString();
    }

    /**
     * Forwards only the first onSuccess or onFailure, decided by an atomic compare-and-set, so
     * this holds even when two threads race. Exceptions from the wrapped callback are discarded so
     * they cannot escape into the executor thread.
     */
    private static NetworkCallback terminal(NetworkCallback callback) {
        final AtomicBoolean completed = new AtomicBoolean();
        return new NetworkCallback() {
            @Override
            public void onSuccess(NetworkResponse response) {
                if (completed.compareAndSet(false, true)) {
                    try { callback.onSuccess(response); } catch (Throwable ignored) { }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (completed.compareAndSet(false, true)) {
                    try { callback.onFailure(error); } catch (Throwable ignored) { }
                }
            }
        };
    }
}
