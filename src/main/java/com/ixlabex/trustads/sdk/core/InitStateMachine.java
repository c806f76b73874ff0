/*
 * Tracks one SDK initialization at a time and decides how each new init request relates to it.
 * begin compares a key built from the request's config with the key of the current or finished
 * run: a matching request joins the run or sees it done, a different one is rejected, and any
 * other state starts a fresh run. markReady and markFailed end a run and hand the queued listeners
 * back to the caller. All state is guarded by the instance lock.
 */
package com.ixlabex.trustads.sdk.core;

import com.ixlabex.trustads.sdk.api.AdSdkConfig;
import com.ixlabex.trustads.sdk.api.InitListener;
import com.ixlabex.trustads.sdk.api.PrivacyConfig;
import com.ixlabex.trustads.sdk.api.SdkInitState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

final class InitStateMachine {
    /**
     * Only STARTED moves the state to INITIALIZING; the run and its queued listeners then wait
     * until markReady or markFailed is called. JOINED queues the listener on the run in progress,
     * ALREADY_READY means a matching config already finished, and REJECTED means a different
     * config is initializing or ready.
     */
    public enum BeginResult {
        STARTED,
        JOINED,
        ALREADY_READY,
        REJECTED
    }

    private SdkInitState state = SdkInitState.UNINITIALIZED;
    /**
     * Key of the latest started run. It stays set after READY or FAILED so later begin calls
     * compare against it, and is null until the first begin.
     */
    private InitConfigKey activeConfig;
    /**
     * Listeners waiting on the INITIALIZING run; emptied when a run ends or a new one starts.
     */
    private final List<InitListener> listeners = new ArrayList<>();

    public InitStateMachine() {
    }

    /**
     * config must be non-null, since building the key reads it. A null listener is accepted but
     * never queued. Example: after a READY run with config A, begin(A, l) returns ALREADY_READY
     * without queuing l, and begin(B, l) returns REJECTED.
     */
    public synchronized BeginResult begin(AdSdkConfig config, InitListener listener) {
        InitConfigKey key = new InitConfigKey(config);
        if (state == SdkInitState.INITIALIZING) {
            if (!key.equals(activeConfig)) {
                return BeginResult.REJECTED;
            }
            if (listener != null) {
                listeners.add(listener);
            }
            return BeginResult.JOINED;
        }
        if (state == SdkInitState.READY) {
            return key.equals(activeConfig) ? BeginResult.ALREADY_READY : BeginResult.REJECTED;
        }

        // Reached from any state other than INITIALIZING or READY, such as FAILED, so a failed run
        // can be retried with any config; listeners left from an earlier run are discarded first.
        activeConfig = key;
        listeners.clear();
        if (listener != null) {
            listeners.add(listener);
        }
        state = SdkInitState.INITIALIZING;
        return BeginResult.STARTED;
    }

    public synchronized List<InitListener> markReady() {
        // A second completion, or one with no run in progress, changes nothing and returns an
        // empty list.
        if (state != SdkInitState.INITIALIZING) {
            return Collections.emptyList();
        }
        state = SdkInitState.READY;
        return drainListeners();
    }

    /**
     * Same guard as markReady. The drained listeners are returned for the caller to notify, since
     * this class never invokes a listener itself.
     */
    public synchronized List<InitListener> markFailed() {
        if (state != SdkInitState.INITIALIZING) {
            return Collections.emptyList();
        }
        state = SdkInitState.FAILED;
        return drainListeners();
    }

    public synchronized SdkInitState state() {
        return state;
    }

    /**
     * Runs under the lock held by markReady or markFailed. The copy lets the caller iterate after
     * the lock is released, and clearing the shared list means each listener is handed out at most
     * once.
     */
    private List<InitListener> drainListeners() {
        List<InitListener> copy = new ArrayList<>(listeners);
        listeners.clear();
        return copy;
    }

    /**
     * Snapshot of every config and privacy value that decides whether two init requests count as
     * the same; strings and storage mode compare with equals, scalars by value.
     */
    public static final class InitConfigKey {
        private final String appKey;
        private final String appSecret;
        private final String channelId;
        private final boolean debug;
        private final String configUrl;
        private final String internalAdUrl;
        private final String reportUrl;
        private final long configRefreshIntervalMs;
        private final Object storageMode;
        private final long initTimeoutMs;
        private final boolean persistentReportQueueEnabled;
        private final boolean collectDeviceId;
        private final boolean collectLocation;
        private final boolean useInstalledApps;
        // Providers are compared by identity, not by equals().
        private final Object deviceIdProvider;
        private final Object installedAppsProvider;

        private InitConfigKey(AdSdkConfig config) {
            PrivacyConfig privacy = config.getPrivacyConfig();
            appKey = config.getAppKey();
            appSecret = config.getAppSecret();
            channelId = config.getChannelId();
            debug = config.isDebug();
            configUrl = config.getConfigUrl();
            internalAdUrl = config.getInternalAdUrl();
            reportUrl = config.getReportUrl();
            configRefreshIntervalMs = config.getConfigRefreshIntervalMs();
            storageMode = config.getConfigStorageSecurityMode();
            initTimeoutMs = config.getInitTimeoutMs();
            persistentReportQueueEnabled = config.isPersistentReportQueueEnabled();
            // A null privacy config yields false for all three flags and null providers, so it
            // equals a config that denies all three and supplies no providers.
            collectDeviceId = privacy != null && privacy.canCollectDeviceId();
            collectLocation = privacy != null && privacy.canCollectLocation();
            useInstalledApps = privacy != null && privacy.canUseInstalledApps();
            deviceIdProvider = privacy == null ? null : privacy.getDeviceIdProvider();
            installedAppsProvider = privacy == null ? null : privacy.getInstalledAppsProvider();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof InitConfigKey)) {
                return false;
            }
            InitConfigKey that = (InitConfigKey) o;
            return debug == that.debug
                    && initTimeoutMs == that.initTimeoutMs
                    && persistentReportQueueEnabled == that.persistentReportQueueEnabled
                    && collectDeviceId == that.collectDeviceId
                    && collectLocation == that.collectLocation
                    && useInstalledApps == that.useInstalledApps
                    && deviceIdProvider == that.deviceIdProvider
                    && installedAppsProvider == that.installedAppsProvider
                    && configRefreshIntervalMs == that.configRefreshIntervalMs
                    && Objects.equals(appKey, that.appKey)
                    && Objects.equals(appSecret, that.appSecret)
                    && Objects.equals(channelId, that.channelId)
                    && Objects.equals(configUrl, that.configUrl)
                    && Objects.equals(internalAdUrl, that.internalAdUrl)
                    && Objects.equals(reportUrl, that.reportUrl)
                    && Objects.equals(storageMode, that.storageMode);
        }

        @Override
        public int hashCode() {
            // Providers enter the hash through identityHashCode to match the identity check in
            // equals, so two keys holding equal but distinct providers are unequal.
            return Objects.hash(
                    appKey,
                    appSecret,
                    channelId,
                    debug,
                    configUrl,
                    internalAdUrl,
                    reportUrl,
                    configRefreshIntervalMs,
                    storageMode,
                    initTimeoutMs,
                    persistentReportQueueEnabled,
                    collectDeviceId,
                    collectLocation,
                    useInstalledApps,
                    System.identityHashCode(deviceIdProvider),
                    System.identityHashCode(installedAppsProvider)
            );
        }
    }
}
