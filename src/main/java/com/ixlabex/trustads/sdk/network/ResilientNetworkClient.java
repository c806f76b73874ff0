/*
 * Wraps another NetworkClient and keys each request by its URL, plus headers and body for POST.
 * For each key it serves a fresh cache entry, fails or serves a stale entry when offline, reuses a
 * recent response within the debounce window, or joins a request already in flight. Otherwise
 * attempt sends through the transport with a once-only callback and retries retryable outcomes on
 * the scheduler, carrying the same waiting list. A final outcome stores successful responses, and
 * finish clears the inFlight entry so every waiting callback gets the same result. inFlight and
 * recent are touched only under the inFlight lock.
 */
package com.ixlabex.trustads.sdk.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * NetworkClient 装饰器：离线判断、响应缓存、相同请求合并/防抖，以及按 RetryPolicy 的失败重试。
 * 每个调用方的回调只会收到一次结果。
 */
public final class ResilientNetworkClient implements NetworkClient {

    /**
     * Captures one transport call with its arguments so a retry can resend exactly the same
     * request.
     */
    private interface Call {
        void send(NetworkCallback callback);
    }

    private final NetworkClient transport;
    private final NetworkMonitor monitor;
    private final NetworkCache cache;
    private final RetryPolicy retryPolicy;
    private final CachePolicy cachePolicy;
    private final DebouncePolicy debouncePolicy;
    /**
     * May be null; then no retry is ever scheduled and the first outcome is final.
     */
    private final ScheduledExecutorService scheduler;
    /** Callbacks waiting on the request in flight for each key. */
    private final Map<String, List<NetworkCallback>> inFlight = new HashMap<>();
    /** Last completed response per key, reused within the debounce window. */
    private final Map<String, NetworkCacheEntry> recent = new HashMap<>();

    public ResilientNetworkClient(NetworkClient transport,
                                  NetworkMonitor monitor,
                                  NetworkCache cache,
                                  RetryPolicy retryPolicy,
                                  CachePolicy cachePolicy,
                                  DebouncePolicy debouncePolicy,
                                  ScheduledExecutorService scheduler) {
        if (transport == null) {
            throw new IllegalArgumentException("transport is required");
        }
        this.transport = transport;
        // Missing collaborators fall back to an always-available monitor, no retries, and disabled
        // caching and debounce.
        this.monitor = monitor == null ? new AlwaysAvailableNetworkMonitor() : monitor;
        this.cache = cache == null ? new MemoryNetworkCache(1) : cache;
        this.retryPolicy = retryPolicy == null ? RetryPolicy.none() : retryPolicy;
        this.cachePolicy = cachePolicy == null ? CachePolicy.disabled() : cachePolicy;
        this.debouncePolicy = debouncePolicy == null ? DebouncePolicy.disabled() : debouncePolicy;
        this.scheduler = scheduler;
    }

    @Override
    public void getJson(String url, long timeoutMs, NetworkCallback callback) {
        if (callback == null) return;
        // GET requests are keyed by URL alone.
        execute(NetworkRequestKey.getJson(url), cb -> transport.getJson(url, timeoutMs, cb), callback);
    }

    @Override
    public void postJson(String url, Map<String, String> headers, String jsonBody, long timeoutMs,
                         NetworkCallback callback) {
        if (callback == null) return;
        // The key is built from URL, headers and body together.
        execute(NetworkRequestKey.postJson(url, headers, jsonBody),
                cb -> transport.postJson(url, headers, jsonBody, timeoutMs, cb), callback);
    }

    private void execute(String key, Call call, NetworkCallback callback) {
        long now = System.currentTimeMillis();
        // The entry is kept even when stale, because the offline branch below may still serve it.
        NetworkCacheEntry cached = cachePolicy.isEnabled() ? cache.get(key) : null;
        if (cached != null && cached.isFresh(now)) {
            deliverSuccess(callback, cached.getResponse());
            return;
        }
        if (!monitor.isNetworkAvailable()) {
            // Offline: a stale cached response is served only when the policy allows it.
            if (cached != null && cached.getResponse() != null && cachePolicy.isReturnCacheWhenOffline()) {
                deliverSuccess(callback, cached.getResponse());
            } else {
                deliverFailure(callback, new NetworkException("network unavailable"));
            }
            return;
        }
        synchronized (inFlight) {
            if (debouncePolicy.isEnabled()) {
                NetworkCacheEntry last = recent.get(key);
                // A window of 0 or less disables reuse. With a 500 ms window and a response saved
                // at 1000, a call at 1400 gets it (400 <= 500), while one at 1600 goes to the
                // network.
                if (last != null && debouncePolicy.getWindowMs() > 0
                        && now - last.getSavedAtMs() <= debouncePolicy.getWindowMs()) {
                    deliverSuccess(callback, last.getResponse());
                    return;
                }
                if (debouncePolicy.isMergeInFlight() && inFlight.containsKey(key)) {
                    // A joined callback receives the in-flight request's outcome without anything
                    // new being sent.
                    inFlight.get(key).add(callback);
                    return;
                }
            }
            List<NetworkCallback> waiting = new ArrayList<>();
            waiting.add(callback);
            // Without merging the list stays private to this call, so finish finds no entry for it
            // and just copies it.
            if (debouncePolicy.isEnabled() && debouncePolicy.isMergeInFlight()) {
                inFlight.put(key, waiting);
            }
            // Called while holding the lock; Java monitors are reentrant, so a transport that
            // answers synchronously can still enter finish and update recent.
            attempt(key, call, waiting, 0);
        }
    }

    private void attempt(String key, Call call, List<NetworkCallback> waiting, int retriesDone) {
        // Only the first report of this attempt counts, even if the transport reports twice or
        // reports both success and failure; each retry gets a fresh guard.
        NetworkCallback once = new NetworkCallback() {
            private boolean done;

            @Override
            public void onSuccess(NetworkResponse response) {
                synchronized (this) {
                    if (done) return;
                    done = true;
                }
                // A null, 408, 429 or 5xx response is retried while retries remain; once they are
                // spent it is delivered through onSuccess like any other response.
                if (retryPolicy.isRetryable(response) && scheduleRetry(key, call, waiting, retriesDone)) {
                    return;
                }
                // Only successful responses are cached or kept for debounce, so a final error
                // response is never replayed.
                if (response != null && response.isSuccessful()) {
                    long now = System.currentTimeMillis();
                    if (cachePolicy.isEnabled()) {
                        cache.put(key, response, cachePolicy.getTtlMs());
                    }
                    if (debouncePolicy.isEnabled()) {
                        synchronized (inFlight) {
                            recent.put(key, new NetworkCacheEntry(response, now, debouncePolicy.getWindowMs()));
                        }
                    }
                }
                for (NetworkCallback callback : finish(key, waiting)) {
                    deliverSuccess(callback, response);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                synchronized (this) {
                    if (done) return;
                    done = true;
                }
                // Failures are retried only while the monitor reports a network.
                if (monitor.isNetworkAvailable() && scheduleRetry(key, call, waiting, retriesDone)) {
                    return;
                }
                // A null error is replaced so callers always receive a non-null Throwable.
                Throwable resolved = error == null ? new NetworkException("request failed") : error;
                for (NetworkCallback callback : finish(key, waiting)) {
                    deliverFailure(callback, resolved);
                }
            }
        };
        try {
            call.send(once);
        } catch (Throwable error) {
            // A transport that throws synchronously counts as a failed attempt and takes the same
            // retry path.
            once.onFailure(error);
        }
    }

    /** Schedules the next try if the policy allows one; false means the result is final. */
    private boolean scheduleRetry(String key, Call call, List<NetworkCallback> waiting, int retriesDone) {
        // With maxRetries 2, the sends carry retriesDone 0, 1 and 2. The third failure finds 2 >=
        // 2 and is final, making three sends in all.
        if (retriesDone >= retryPolicy.getMaxRetries() || scheduler == null) {
            return false;
        }
        int retry = retriesDone + 1;
        try {
            // The same waiting list travels to the retry, so callers that joined during earlier
            // attempts are still answered.
            scheduler.schedule(() -> attempt(key, call, waiting, retry),
                    retryPolicy.delayForRetry(retry), TimeUnit.MILLISECONDS);
            return true;
        } catch (Throwable rejected) {
            // A scheduler that rejects the task, for example one already shut down, makes the
            // current outcome final.
            return false;
        }
    }

    private List<NetworkCallback> finish(String key, List<NetworkCallback> waiting) {
        synchronized (inFlight) {
            // The entry is removed only if it is this request's own list, leaving any other list
            // under the key alone.
            if (inFlight.get(key) == waiting) {
                inFlight.remove(key);
            }
            // A copy is returned so delivery can run outside the lock.
            return new ArrayList<>(waiting);
        }
    }

    private static void deliverSuccess(NetworkCallback callback, NetworkResponse response) {
        try {
            callback.onSuccess(response);
        } catch (Throwable ignored) {
            // A throwing caller callback must not turn into a second outcome.
        }
    }

    private static void deliverFailure(NetworkCallback callback, Throwable error) {
        try {
            callback.onFailure(error);
        } catch (Throwable ignored) {
        }
    }
}
