/*
 * Initializes the third-party identity manager once per process on the main thread, then obtains
 * an OpenID and keeps a trimmed, non-empty copy in static state shared by every caller. The
 * startup fetch calls getOpenID first and falls back to the openid field of a ZXID when that
 * fails, returns empty or throws. A per-run settled flag lets either the end of that fetch chain
 * or a delayed timeout report to the CompletionCallback, and whichever comes second is ignored.
 * The public fetch methods query the host API directly and report through wrappers that let only
 * the first outcome through. The provider exposes the cache lazily.
 */
package com.ixlabex.trustads.sdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixlabex.trustads.sdk.api.AdStage;
import com.ixlabex.trustads.sdk.api.LogLevel;
import com.ixlabex.trustads.sdk.api.PrivacyConfig;
import com.ixlabex.trustads.sdk.diagnostics.Diagnostics;
import com.ixlabex.trustads.sdk.diagnostics.LogEvent;
import com.zx.sdk.api.Callback;
import com.zx.sdk.api.ZXID;
import com.zx.sdk.api.ZXIDListener;
import com.zx.sdk.api.ZXManager;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * ZX SDK lifecycle and identity bridge.
 *
 * <p>Initializes ZXManager on the main thread and caches the OpenID obtained from ZX OpenID or
 * ZX ID. The onFinished callback fires at most once, either when the OpenID attempt settles or
 * when the configured timeout expires.
 */
final class ZxIdentityCoordinator {
    /**
     * Used when a negative timeout is passed in; a timeout of exactly zero reports immediately
     * instead of waiting.
     */
    static final long DEFAULT_OPEN_ID_TIMEOUT_MS = 3_000L;
    private static final String SOURCE = "ZX";
    private static final String EVENT_INIT_START = "zx_sdk_init_start";
    private static final String EVENT_INIT_SUCCESS = "zx_sdk_init_success";
    private static final String EVENT_INIT_FAILED = "zx_sdk_init_failed";
    private static final String EVENT_INIT_SKIPPED = "zx_sdk_init_skipped";
    private static final String EVENT_FETCH_START = "openid_fetch_start";
    private static final String EVENT_FETCH_SUCCESS = "openid_fetch_success";
    private static final String EVENT_FETCH_FAILED = "openid_fetch_failed";
    private static final String EVENT_FETCH_TIMEOUT = "openid_fetch_timeout";
    private static final String EVENT_FETCH_SKIPPED = "openid_fetch_skipped";
    /**
     * Claimed by the first initializeOnMain run and never reset here, so later runs in the same
     * process skip both initialization and the startup fetch.
     */
    private static final AtomicBoolean startupAttempted = new AtomicBoolean(false);
    /**
     * Claimed by the first requestOpenId only; fetchOpenId and fetchZxId neither read nor set it.
     */
    private static final AtomicBoolean fetchAttempted = new AtomicBoolean(false);
    /**
     * Written only through cacheOpenId, so it holds either null or a trimmed non-empty string.
     */
    private static final AtomicReference<String> cachedOpenId = new AtomicReference<>(null);
    /**
     * The context argument is ignored and the cache is read on every call, so an OpenID that
     * arrives after the provider was handed out is still returned.
     */
    private static final PrivacyConfig.DeviceIdProvider OPEN_ID_PROVIDER =
            ctx -> getCachedOpenId();

    private ZxIdentityCoordinator() {
    }

    /**
     * Returns true only when something was stored. For example, " abc " is stored as "abc" and
     * returns true, while null or "   " returns false and leaves any earlier value in place.
     */
    private static boolean cacheOpenId(String value) {
        if (value == null) {
            return false;
        }
        String normalized = value.trim();
        if (normalized.isEmpty()) {
            return false;
        }
        cachedOpenId.set(normalized);
        return true;
    }

    /**
     * technicalSuccess reflects whether the cache holds an OpenID at the moment of finishing, not
     * whether initialization itself succeeded.
     */
    public interface CompletionCallback {
        void onFinished(boolean technicalSuccess);
    }

    public interface StringResultCallback {
        void onSuccess(String value);

        void onFailed(int code, String message, Throwable error);
    }

    /** Fetches the host OpenID. */
    public static void fetchOpenId(Diagnostics diagnostics, StringResultCallback callback) {
        // A null callback becomes a no-op, and otherwise only the first success or failure reaches
        // the caller, with its exceptions swallowed.
        final StringResultCallback safeCallback = safeStringCallback(callback);
        log(diagnostics, LogLevel.INFO, EVENT_FETCH_START, "api=getOpenID.host", null);
        try {
            // Unlike requestOpenId, this path ignores fetchAttempted and has no ZXID fallback, but
            // a successful result still overwrites the shared cache.
            ZXManager.getOpenID(new Callback() {
                @Override
                public void onFailed(int code, String message) {
                    log(diagnostics, LogLevel.WARN, EVENT_FETCH_FAILED,
                            "code=" + code + " | message=" + safe(message)
                            + " | source=host", null);
                    safeCallback.onFailed(code, message, null);
                }

                @Override
                public void onSuccess(String openId) {
                    // cacheOpenId already rejected null and blank values, so calling trim again
                    // here cannot fail; a blank result is reported as code -1.
                    if (cacheOpenId(openId)) {
                        String normalized = openId.trim();
                        log(diagnostics, LogLevel.INFO, EVENT_FETCH_SUCCESS,
                                "present=true | length=" + normalized.length()
                                + " | source=host", null);
                        safeCallback.onSuccess(normalized);
                    } else {
                        log(diagnostics, LogLevel.WARN, EVENT_FETCH_FAILED,
                                "reason=empty_openid | source=host", null);
                        safeCallback.onFailed(-1, "empty openid", null);
                    }
                }
            });
        } catch (Throwable error) {
            log(diagnostics, LogLevel.WARN, EVENT_FETCH_FAILED,
                    "getOpenID threw an exception | source=host", error);
            // A synchronous throw is reported as code -1 with the exception message, or a default
            // text when that message is null.
            safeCallback.onFailed(-1, error.getMessage() == null
                    ? "getOpenID failed" : error.getMessage(), error);
        }
    }

    /** Fetches the ZXID value explicitly. */
    public static void fetchZxId(Diagnostics diagnostics, StringResultCallback callback) {
        final StringResultCallback safeCallback = safeStringCallback(callback);
        log(diagnostics, LogLevel.INFO, EVENT_FETCH_START, "api=getZXID.host", null);
        try {
            // Reports the ZXID's getValue rather than its openid and never writes the cache.
            ZXManager.getZXID(new ZXIDListener() {
                @Override
                public void onFailed(int code, String message) {
                    log(diagnostics, LogLevel.WARN, EVENT_FETCH_FAILED,
                            "zxid code=" + code + " | message=" + safe(message)
                            + " | source=host", null);
                    safeCallback.onFailed(code, message, null);
                }

                @Override
                public void onSuccess(ZXID id) {
                    // A null ZXID and a whitespace-only value are both treated as empty and
                    // reported as code -1.
                    String value = id == null ? null : id.getValue();
                    if (value == null || value.trim().isEmpty()) {
                        log(diagnostics, LogLevel.WARN, EVENT_FETCH_FAILED,
                                "reason=empty_zxid | source=host", null);
                        safeCallback.onFailed(-1, "empty zxid", null);
                    } else {
                        String normalized = value.trim();
                        log(diagnostics, LogLevel.INFO, EVENT_FETCH_SUCCESS,
                                "present=true | length=" + normalized.length()
                                + " | source=host_zxid", null);
                        safeCallback.onSuccess(normalized);
                    }
                }
            });
        } catch (Throwable error) {
            log(diagnostics, LogLevel.WARN, EVENT_FETCH_FAILED,
                    "getZXID threw an exception | source=host", error);
            safeCallback.onFailed(-1, error.getMessage() == null
                    ? "getZXID failed" : error.getMessage(), error);
        }
    }

    /**
     * settled is created per initializeOnMain run, so the first of fetch completion and timeout to
     * claim it reports, and later calls do nothing.
     */
    private static void finishOnce(AtomicBoolean settled,
                                   CompletionCallback callback,
                                   boolean technicalSuccess) {
        if (!settled.compareAndSet(false, true)) {
            return;
        }
        try {
            callback.onFinished(technicalSuccess);
        } catch (Throwable ignored) {
            // A host callback failure must not crash the ZX startup flow.
        }
    }

    /**
     * Returns the latest locally stored OpenID obtained from ZX OpenID or ZX ID.
     */
    public static String getCachedOpenId() {
        // Values are stored already trimmed; this maps an absent value to null.
        String value = cachedOpenId.get();
        if (value == null) {
            return null;
        }
        String normalized = value.trim();
        return normalized.isEmpty() ? null : normalized;
    }

    /**
     * @param hostPrivacyVerified whether the host app has authorized privacy; the OpenID is only
     * requested when this is true.
     */
    public static void initialize(Context context,
                                  boolean debug,
                                  boolean hostPrivacyVerified,
                                  Diagnostics diagnostics,
                                  long openIdTimeoutMs,
                                  CompletionCallback callback) {
        // Replaces a null callback with a no-op so every later path can call it without a null
        // check.
        final CompletionCallback safeCallback = callback == null
                ? technicalSuccess -> {
                }
                : callback;
        // Returns before startupAttempted is claimed, so a later call with a valid context can
        // still initialize.
        if (context == null) {
            log(diagnostics, LogLevel.WARN, EVENT_INIT_FAILED, "context is null", null);
            safeCallback.onFinished(false);
            return;
        }

        Context applicationContext = null;
        try {
            // Prefers the application context and falls back to the given one when this returns
            // null or throws.
            applicationContext = context.getApplicationContext();
        } catch (Throwable ignored) {
            // Fall back to the given context.
        }
        final Context initContext = applicationContext == null ? context : applicationContext;
        final Runnable initializeOnMain = () -> initializeOnMain(
                initContext, debug, hostPrivacyVerified, diagnostics, openIdTimeoutMs, safeCallback);
        try {
            // On the main thread this runs synchronously, so the callback may fire before
            // initialize returns.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                initializeOnMain.run();
            } else {
                // ZX initialization runs on the main thread; an enqueue failure finishes immediately.
                boolean posted = new Handler(Looper.getMainLooper()).post(initializeOnMain);
                // When the post is rejected, initializeOnMain never runs and startupAttempted
                // stays unclaimed, so only the current cache state is reported.
                if (!posted) {
                    log(diagnostics, LogLevel.WARN, EVENT_INIT_FAILED,
                            "main-thread initialization was not enqueued", null);
                    safeCallback.onFinished(getCachedOpenId() != null);
                }
            }
        } catch (Throwable error) {
            log(diagnostics, LogLevel.WARN, EVENT_INIT_FAILED,
                    "failed to schedule main-thread initialization", error);
            // Reports the cache state, which is usually false unless an earlier fetch filled it.
            safeCallback.onFinished(getCachedOpenId() != null);
        }
    }

    private static void initializeOnMain(Context initContext,
                                         boolean debug,
                                         boolean hostPrivacyVerified,
                                         Diagnostics diagnostics,
                                         long openIdTimeoutMs,
                                         CompletionCallback callback) {
        // Shared by finish, timeoutTask and the completion closure below, so they report at most
        // once among them.
        final AtomicBoolean settled = new AtomicBoolean(false);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // The cache is read when finish runs, not when the lambda is created.
        final Runnable finish = () -> finishOnce(
                settled, callback, getCachedOpenId() != null);
        // All runs happen on the main thread, so the first run wins and later ones report the
        // cache immediately without a new fetch.
        if (!startupAttempted.compareAndSet(false, true)) {
            log(diagnostics, LogLevel.DEBUG, EVENT_INIT_SKIPPED,
                    "reason=already_attempted | openIdPresent=" + (getCachedOpenId() != null), null);
            finish.run();
            return;
        }

        // The logged duration covers only the three manager calls below.
        long startedAt = System.currentTimeMillis();
        log(diagnostics, LogLevel.INFO, EVENT_INIT_START,
                "mode=app | registration=channel_id | debug=" + debug, null);
        try {
            ZXManager.setDebug(debug);
            ZXManager.init(initContext);
            ZXManager.allowPermissionDialog(false);
            log(diagnostics, LogLevel.INFO, EVENT_INIT_SUCCESS,
                    "durationMs=" + (System.currentTimeMillis() - startedAt), null);
        } catch (Throwable error) {
            // startupAttempted stays claimed after a failure, so initialization is not retried in
            // this process.
            log(diagnostics, LogLevel.WARN, EVENT_INIT_FAILED,
                    "durationMs=" + (System.currentTimeMillis() - startedAt), error);
            finish.run();
            return;
        }

        // The manager is initialized but no OpenID is requested, and because startupAttempted is
        // already claimed, a later initialize with privacy verified also skips the fetch.
        if (!hostPrivacyVerified) {
            log(diagnostics, LogLevel.INFO, EVENT_FETCH_SKIPPED,
                    "reason=host_privacy_not_authorized", null);
            finish.run();
            return;
        }

        // For example, -1 becomes 3000 ms and 500 stays 500 ms.
        long timeoutMs = openIdTimeoutMs < 0 ? DEFAULT_OPEN_ID_TIMEOUT_MS : openIdTimeoutMs;
        // Does nothing if the fetch already settled; otherwise it reports the current cache while
        // the fetch keeps running and may still fill the cache later.
        final Runnable timeoutTask = () -> {
            if (!settled.compareAndSet(false, true)) {
                return;
            }
            log(diagnostics, LogLevel.WARN, EVENT_FETCH_TIMEOUT,
                    "timeoutMs=" + timeoutMs + " | openIdPresent=" + (getCachedOpenId() != null), null);
            callback.onFinished(getCachedOpenId() != null);
        };
        // Zero means report at once, usually false unless the cache was already filled, and then
        // start a fetch with no settle hook.
        if (timeoutMs == 0L) {
            finishOnce(settled, callback, getCachedOpenId() != null);
            requestOpenId(diagnostics, null);
            return;
        }
        // The timer is scheduled before the request so that a request which settles synchronously,
        // such as the already-requested path, can cancel it.
        mainHandler.postDelayed(timeoutTask, timeoutMs);
        requestOpenId(diagnostics, () -> {
            // If the timeout already won, removeCallbacks finds nothing and finishOnce is a no-op.
            mainHandler.removeCallbacks(timeoutTask);
            finishOnce(settled, callback, getCachedOpenId() != null);
        });
    }

    public static PrivacyConfig.DeviceIdProvider openIdProvider() {
        return OPEN_ID_PROVIDER;
    }

    /**
     * Every branch either runs onAttemptSettled when it is non-null or passes it to the ZXID
     * fallback, which does the same.
     */
    private static void requestOpenId(Diagnostics diagnostics, Runnable onAttemptSettled) {
        // Later requests skip the network call and settle at once, so the caller sees whatever is
        // cached.
        if (!fetchAttempted.compareAndSet(false, true)) {
            log(diagnostics, LogLevel.DEBUG, EVENT_FETCH_START, "skipped=already_requested", null);
            if (onAttemptSettled != null) {
                onAttemptSettled.run();
            }
            return;
        }

        log(diagnostics, LogLevel.INFO, EVENT_FETCH_START, "api=getOpenID", null);
        try {
            ZXManager.getOpenID(new Callback() {
                @Override
                public void onFailed(int code, String message) {
                    log(diagnostics, LogLevel.WARN, EVENT_FETCH_FAILED,
                            "code=" + code + " | message=" + safe(message), null);
                    // The settle hook is passed on so it runs only after the second attempt ends.
                    requestOpenIdFromZxid(diagnostics, onAttemptSettled);
                }

                @Override
                public void onSuccess(String openId) {
                    if (cacheOpenId(openId)) {
                        String normalized = openId.trim();
                        log(diagnostics, LogLevel.INFO, EVENT_FETCH_SUCCESS,
                                "present=true | length=" + normalized.length(), null);
                        if (onAttemptSettled != null) {
                            onAttemptSettled.run();
                        }
                    } else {
                        log(diagnostics, LogLevel.WARN, EVENT_FETCH_FAILED,
                                "reason=empty_openid", null);
                        requestOpenIdFromZxid(diagnostics, onAttemptSettled);
                    }
                }
            });
        } catch (Throwable error) {
            log(diagnostics, LogLevel.WARN, EVENT_FETCH_FAILED, "getOpenID threw an exception", error);
            requestOpenIdFromZxid(diagnostics, onAttemptSettled);
        }
    }

    private static void requestOpenIdFromZxid(Diagnostics diagnostics, Runnable onAttemptSettled) {
        // The cache may already hold a value from fetchOpenId, in which case the ZXID call is
        // skipped.
        if (getCachedOpenId() != null) {
            if (onAttemptSettled != null) {
                onAttemptSettled.run();
            }
            return;
        }
        log(diagnostics, LogLevel.INFO, EVENT_FETCH_START, "api=getZXID.openid_fallback", null);
        try {
            ZXManager.getZXID(new ZXIDListener() {
                @Override
                public void onFailed(int code, String message) {
                    log(diagnostics, LogLevel.WARN, EVENT_FETCH_FAILED,
                            "zxid_fallback code=" + code + " | message=" + safe(message), null);
                    if (onAttemptSettled != null) {
                        onAttemptSettled.run();
                    }
                }

                @Override
                public void onSuccess(ZXID id) {
                    // Uses the ZXID's openid field, unlike fetchZxId, which uses getValue.
                    String value = id == null ? null : id.getOpenid();
                    if (cacheOpenId(value)) {
                        String normalized = value.trim();
                        log(diagnostics, LogLevel.INFO, EVENT_FETCH_SUCCESS,
                                "present=true | source=zxid_openid | length=" + normalized.length(), null);
                    } else {
                        log(diagnostics, LogLevel.WARN, EVENT_FETCH_FAILED,
                                "reason=empty_openid_on_zxid", null);
                    }
                    // Settles whether or not a value was cached, because the caller reads the
                    // cache to decide success.
                    if (onAttemptSettled != null) {
                        onAttemptSettled.run();
                    }
                }
            });
        } catch (Throwable error) {
            log(diagnostics, LogLevel.WARN, EVENT_FETCH_FAILED, "getZXID fallback threw an exception", error);
            if (onAttemptSettled != null) {
                onAttemptSettled.run();
            }
        }
    }

    /**
     * A null Diagnostics turns logging off, and every event is tagged with the ZX source and the
     * INIT stage, including fetches made outside initialization.
     */
    private static void log(Diagnostics diagnostics,
                            LogLevel level,
                            String event,
                            String message,
                            Throwable error) {
        if (diagnostics == null) {
            return;
        }
        try {
            diagnostics.getLogger().log(new LogEvent.Builder(level, event)
                    .source(SOURCE)
                    .stage(AdStage.INIT)
                    .message(message == null ? "" : message)
                    .error(error)
                    .build());
        } catch (Throwable ignored) {
            // Diagnostics must never influence SDK behavior.
        }
    }

    /**
     * Replaces line breaks with spaces, trims and keeps at most 256 characters, so a 300-character
     * message becomes its first 256 and null becomes "".
     */
    private static String safe(String value) {
        if (value == null) {
            return "";
        }
        String normalized = value.replace('\n', ' ').replace('\r', ' ').trim();
        return normalized.length() > 256 ? normalized.substring(0, 256) : normalized;
    }

    private static StringResultCallback safeStringCallback(StringResultCallback callback) {
        if (callback == null) {
            return new StringResultCallback() {
                @Override
                public void onSuccess(String value) { }
                @Override
                public void onFailed(int code, String message, Throwable error) { }
            };
        }
        // Created per wrapper, which means per fetch call, so concurrent fetches do not block each
        // other's results.
        final AtomicBoolean settled = new AtomicBoolean(false);
        return new StringResultCallback() {
            @Override
            public void onSuccess(String value) {
                if (settled.compareAndSet(false, true)) {
                    try { callback.onSuccess(value); } catch (Throwable ignored) { }
                }
            }

            @Override
            public void onFailed(int code, String message, Throwable error) {
                if (settled.compareAndSet(false, true)) {
                    try { callback.onFailed(code, message, error); } catch (Throwable ignored) { }
                }
            }
        };
    }
}
