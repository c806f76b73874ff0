package com.ixlabex.trustads.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.ixlabex.trustads.sdk.adapter.api.AdContext;
import com.ixlabex.trustads.sdk.adapter.api.AdapterAd;
import com.ixlabex.trustads.sdk.adapter.api.AdapterInitCallback;
import com.ixlabex.trustads.sdk.adapter.api.AdapterLoadHandle;
import com.ixlabex.trustads.sdk.adapter.api.ChannelAdapter;
import com.ixlabex.trustads.sdk.adapter.api.ChannelInitConfig;
import com.ixlabex.trustads.sdk.adapter.api.DeviceInfo;
import com.ixlabex.trustads.sdk.adapter.api.PrivacySnapshot;
import com.ixlabex.trustads.sdk.adapter.api.SlotConfig;
import com.ixlabex.trustads.sdk.adapter.fuyao.FuyaoAdapter;
import com.ixlabex.trustads.sdk.adapter.internal.InternalAdAdapter;
import com.ixlabex.trustads.sdk.api.Ad;
import com.ixlabex.trustads.sdk.api.AdBehaviorReportRequest;
import com.ixlabex.trustads.sdk.api.AdClickReportRequest;
import com.ixlabex.trustads.sdk.api.AdConfigSnapshot;
import com.ixlabex.trustads.sdk.api.AdDisplayRequest;
import com.ixlabex.trustads.sdk.api.AdError;
import com.ixlabex.trustads.sdk.api.AdEvent;
import com.ixlabex.trustads.sdk.api.AdEventType;
import com.ixlabex.trustads.sdk.api.AdLoadHandle;
import com.ixlabex.trustads.sdk.api.AdLoadListener;
import com.ixlabex.trustads.sdk.api.AdPreRenderHandle;
import com.ixlabex.trustads.sdk.api.AdPreRenderListener;
import com.ixlabex.trustads.sdk.api.AdPreRenderRequest;
import com.ixlabex.trustads.sdk.api.AdReportListener;
import com.ixlabex.trustads.sdk.api.AdReportRequest;
import com.ixlabex.trustads.sdk.api.AdRequest;
import com.ixlabex.trustads.sdk.api.AdSdkConfig;
import com.ixlabex.trustads.sdk.api.AdSdkDelegate;
import com.ixlabex.trustads.sdk.api.AdSlotConfig;
import com.ixlabex.trustads.sdk.api.AdSlotConfigListener;
import com.ixlabex.trustads.sdk.api.AdSlotConfigRequest;
import com.ixlabex.trustads.sdk.api.AdSource;
import com.ixlabex.trustads.sdk.api.AdStage;
import com.ixlabex.trustads.sdk.api.AdType;
import com.ixlabex.trustads.sdk.api.ConfigRefreshListener;
import com.ixlabex.trustads.sdk.api.ConfigStorageSecurityMode;
import com.ixlabex.trustads.sdk.api.CreativeAd;
import com.ixlabex.trustads.sdk.api.ExportCallback;
import com.ixlabex.trustads.sdk.api.ExportOptions;
import com.ixlabex.trustads.sdk.api.InitListener;
import com.ixlabex.trustads.sdk.api.LogLevel;
import com.ixlabex.trustads.sdk.api.OpenIdListener;
import com.ixlabex.trustads.sdk.api.PreloadListener;
import com.ixlabex.trustads.sdk.api.PrivacyConfig;
import com.ixlabex.trustads.sdk.api.SdkInitRequest;
import com.ixlabex.trustads.sdk.api.SdkInitState;
import com.ixlabex.trustads.sdk.api.SourceAnonymizer;
import com.ixlabex.trustads.sdk.api.ZxIdListener;
import com.ixlabex.trustads.sdk.config.ConfigException;
import com.ixlabex.trustads.sdk.config.ConfigManager;
import com.ixlabex.trustads.sdk.config.ConfigSnapshot;
import com.ixlabex.trustads.sdk.config.HttpRemoteConfigFetcher;
import com.ixlabex.trustads.sdk.config.PersistentConfigStore;
import com.ixlabex.trustads.sdk.core.cache.AdCacheKey;
import com.ixlabex.trustads.sdk.core.cache.AdCacheManager;
import com.ixlabex.trustads.sdk.core.cache.MemoryAdCacheManager;
import com.ixlabex.trustads.sdk.core.lifecycle.ActivityLifecycleBinder;
import com.ixlabex.trustads.sdk.core.lifecycle.DefaultActivityLifecycleBinder;
import com.ixlabex.trustads.sdk.diagnostics.Diagnostics;
import com.ixlabex.trustads.sdk.diagnostics.LogEvent;
import com.ixlabex.trustads.sdk.diagnostics.SafeCall;
import com.ixlabex.trustads.sdk.network.AlwaysAvailableNetworkMonitor;
import com.ixlabex.trustads.sdk.network.AndroidNetworkMonitor;
import com.ixlabex.trustads.sdk.network.CachePolicy;
import com.ixlabex.trustads.sdk.network.DebouncePolicy;
import com.ixlabex.trustads.sdk.network.HttpUrlConnectionNetworkClient;
import com.ixlabex.trustads.sdk.network.MemoryNetworkCache;
import com.ixlabex.trustads.sdk.network.NetworkClient;
import com.ixlabex.trustads.sdk.network.NetworkMonitor;
import com.ixlabex.trustads.sdk.network.ResilientNetworkClient;
import com.ixlabex.trustads.sdk.network.RetryPolicy;
import com.ixlabex.trustads.sdk.privacy.DeviceInfoCollector;
import com.ixlabex.trustads.sdk.privacy.PrivacyCollector;
import com.ixlabex.trustads.sdk.reporting.AdReportContext;
import com.ixlabex.trustads.sdk.reporting.BestEffortEventReporter;
import com.ixlabex.trustads.sdk.reporting.EventReporter;
import com.ixlabex.trustads.sdk.reporting.PersistentReportQueue;
import com.ixlabex.trustads.sdk.reporting.ReliableEventReporter;
import com.ixlabex.trustads.sdk.resource.DefaultResourceManager;
import com.ixlabex.trustads.sdk.resource.ResourceManager;
import com.ixlabex.trustads.sdk.storage.KeyValueStoreFactory;
import com.ixlabex.trustads.sdk.storage.StorageBackend;
import com.ixlabex.trustads.sdk.storage.StorageSecurityMode;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class CoreAdSdk implements AdSdkDelegate {
    public static final String SDK_VERSION = "0.1.0-java";

    private static final String DEFAULT_CONFIG_ENDPOINT = "https://sdk.example/preins/sys/sdk/getslot";
    /**
     * The one setting that points the SDK at another ad server: when this system property holds a
     * base URL (the tests and the start command set it to the ad-service stand-in on 127.0.0.1), the
     * config endpoint keeps its path on that server and the endpoints derived from it follow.
     */
    public static final String SERVER_URL_PROPERTY = "trustads.server.url";
    private static final CoreAdSdk INSTANCE = createDefault();

    final SdkExecutors executors;

    private final InitStateMachine initStateMachine = new InitStateMachine();
    private final boolean configManagerInjected;

    private final CallbackDispatcher dispatcher;
    private final Diagnostics diagnostics;
    private final AppStateProvider appStateProvider;
    private final PrivacyCollector privacyCollector = new PrivacyCollector();
    private final DeviceInfoCollector deviceInfoCollector = new DeviceInfoCollector();
    private final ResourceManager resourceManager = new DefaultResourceManager();
    private final AdCacheManager adCacheManager = new MemoryAdCacheManager();
    private final ActivityLifecycleBinder activityLifecycleBinder = new DefaultActivityLifecycleBinder();
    private final AdLifecycleManager lifecycle = new DefaultAdLifecycleManager();
    private final WaterfallEngine waterfallEngine;
    private final BiddingEngine biddingEngine;

    private Context appContext;
    private AdSdkConfig sdkConfig;
    private ConfigManager configManager;
    private NetworkClient networkClient;
    private NetworkClient reportNetworkClient;
    private ChannelAdapter ownedInternalAdapter;
    private ChannelAdapter ownedFuyaoAdapter;
    private List<ChannelAdapter> ownedDiscoveredAdapters = Collections.emptyList();
    private EventReporter eventReporter = EventReporter.NO_OP;
    private volatile boolean debugLoggingEnabled;
    private ScheduledFuture<?> configRefreshFuture;
    private final AtomicBoolean openIdGateDone = new AtomicBoolean(true);
    private final AtomicBoolean adaptersGateDone = new AtomicBoolean(false);
    private volatile ConfigSnapshot pendingReadySnapshot;
    private volatile AtomicBoolean pendingReadyAttemptFinished;
    private volatile ScheduledFuture<?> pendingReadyTimeoutFuture;

    public CoreAdSdk(SdkExecutors executors, Diagnostics diagnostics,
                     ConfigManager configManager, AppStateProvider appStateProvider) {
        this.executors = executors;
        this.diagnostics = diagnostics;
        this.configManager = configManager;
        this.configManagerInjected = configManager != null;
        this.appStateProvider = appStateProvider;
        this.dispatcher = new CallbackDispatcher(executors, diagnostics);
        this.waterfallEngine = new WaterfallEngine(executors, diagnostics);
        this.biddingEngine = new BiddingEngine(executors, diagnostics);
    }

    private static CoreAdSdk createDefault() {
        Diagnostics observability = new Diagnostics();
        return new CoreAdSdk(new DefaultSdkExecutors(), observability, null, new DefaultAppStateProvider());
    }

    public static CoreAdSdk getInstance() {
        return INSTANCE;
    }

    public void init(Context context, AdSdkConfig config, InitListener listener) {
        AdError configError = validateInit(context, config);
        if (configError != null) {
            notifyInitFailure(listener, configError);
            return;
        }
        InitStateMachine.BeginResult begin = initStateMachine.begin(config, listener);
        if (begin == InitStateMachine.BeginResult.JOINED) {
            return;
        }
        if (begin == InitStateMachine.BeginResult.ALREADY_READY) {
            notifyInitSuccess(listener);
            return;
        }
        if (begin == InitStateMachine.BeginResult.REJECTED) {
            notifyInitFailure(listener, new AdError(20004,
                    "sdk is already initializing or initialized with a different configuration", AdStage.INIT));
            return;
        }

        Context applicationContext = context.getApplicationContext();
        this.appContext = applicationContext == null ? context : applicationContext;
        this.sdkConfig = config;
        this.debugLoggingEnabled = config.isDebug();
        try {
            prepareRuntime(config);
        } catch (Throwable error) {
            AtomicBoolean prepareFinished = new AtomicBoolean(false);
            completeInitFailure(prepareFinished, null, new AdError(99999, "sdk runtime setup failed",
                    AdStage.INIT, null, null, error.getMessage(), null, null, error));
            return;
        }
        AtomicBoolean attemptFinished = new AtomicBoolean(false);
        AtomicInteger successfulAdapters = new AtomicInteger();
        AtomicReference<ConfigSnapshot> resolvedSnapshot = new AtomicReference<>();
        startOpenIdForInit(config, attemptFinished);

        ScheduledFuture<?> timeoutFuture = null;
        if (config.getInitTimeoutMs() != 0) {
            try {
                timeoutFuture = executors.scheduler().schedule(
                        () -> onInitTimeout(attemptFinished, successfulAdapters, resolvedSnapshot),
                        config.getInitTimeoutMs(), TimeUnit.MILLISECONDS);
            } catch (Throwable error) {
                completeInitFailure(attemptFinished, null, new AdError(99999,
                        "failed to schedule sdk initialization timeout", AdStage.INIT, null, null, error.getMessage(), null, null, error));
                return;
            }
        }

        ScheduledFuture<?> pendingTimeout = timeoutFuture;
        try {
            configManager.refresh(appContext, snapshot -> {
                if (attemptFinished.get()) {
                    return;
                }
                if (snapshot == null || snapshot.getConfig() == null) {
                    completeInitFailure(attemptFinished, pendingTimeout,
                            new AdError(10007, "configuration snapshot is empty", AdStage.CONFIG));
                    return;
                }
                resolvedSnapshot.set(snapshot);
                applyRemoteLogLevel(snapshot.getConfig().getGlobal().getLogLevel());
                try {
                    executors.main().execute(() -> initializeAdapters(snapshot, successfulAdapters, attemptFinished, pendingTimeout));
                } catch (Throwable error) {
                    completeInitFailure(attemptFinished, pendingTimeout, new AdError(99999,
                            "failed to schedule channel adapter initialization", AdStage.INIT,
                            null, null, error.getMessage(), null, null, error));
                }
            });
        } catch (Throwable error) {
            completeInitFailure(attemptFinished, pendingTimeout, new AdError(99999,
                    "configuration initialization failed", AdStage.CONFIG, null, null, error.getMessage(), null, null, error));
        }
    }

    private void prepareRuntime(AdSdkConfig config) {
        EventReporter oldReporter = eventReporter;
        if (oldReporter != EventReporter.NO_OP) {
            try {
                oldReporter.shutdown();
            } catch (Throwable ignored) {
                // Old runtime cleanup must not prevent a replacement runtime.
            }
            eventReporter = EventReporter.NO_OP;
        }
        HttpUrlConnectionNetworkClient transport = new HttpUrlConnectionNetworkClient(executors.io());
        NetworkMonitor monitor = !config.isDebug() && hasNetworkStatePermission()
                ? new AndroidNetworkMonitor(appContext, true)
                : new AlwaysAvailableNetworkMonitor();
        NetworkClient baseNetworkClient = new ResilientNetworkClient(
                transport,
                monitor,
                new MemoryNetworkCache(64),
                new RetryPolicy(2, 300L, 2_000L, 2.0D),
                CachePolicy.disabled(),
                DebouncePolicy.disabled(),
                executors.scheduler());
        networkClient = DebugNetworkClient.wrapIfEnabled(baseNetworkClient, diagnostics, config.isDebug());
        reportNetworkClient = DebugNetworkClient.wrapIfEnabled(transport, diagnostics, config.isDebug());
        if (!configManagerInjected || configManager == null) {
            configManager = new ConfigManager(new PersistentConfigStore(KeyValueStoreFactory.create(appContext,
                    StorageBackend.SHARED_PREFERENCES,
                    toStorageMode(config.getConfigStorageSecurityMode()),
                    scopedStorageName("adsdk_config", config))),
                    isBlank(config.getConfigUrl()) ? null : new HttpRemoteConfigFetcher(
                    config.getConfigUrl(), config.getChannelId(), config.getAppKey(), SDK_VERSION, null, networkClient),
                    diagnostics);
        }
        String internalAdUrl = firstNonBlank(config.getInternalAdUrl(),
                deriveSiblingEndpoint(config.getConfigUrl(), "adverts"));
        String reportUrl = firstNonBlank(config.getReportUrl(),
                deriveSiblingEndpoint(config.getConfigUrl(), "adreport"));
        if (!isBlank(internalAdUrl) && AdapterRegistry.get("INTERNAL") == null) {
            ownedInternalAdapter = new InternalAdAdapter(internalAdUrl, networkClient);
            AdapterRegistry.register(ownedInternalAdapter);
        }
        if (!isBlank(config.getConfigUrl()) && AdapterRegistry.get("FUYAO") == null) {
            ownedFuyaoAdapter = new FuyaoAdapter("https://ad.adnetwork.example/api/ad/", networkClient);
            AdapterRegistry.register(ownedFuyaoAdapter);
        }
        if (!isBlank(config.getConfigUrl())) {
            ownedDiscoveredAdapters = AdapterDiscovery.registerAvailable(appContext, diagnostics);
        }
        PersistentReportQueue reportQueue = new PersistentReportQueue(KeyValueStoreFactory.create(appContext,
                StorageBackend.FILE,
                toStorageMode(config.getConfigStorageSecurityMode()),
                scopedStorageName("adsdk_reports", config)));
        if (!config.isPersistentReportQueueEnabled()) {
            reportQueue.clear();
        }
        if (!isBlank(reportUrl)) {
            EventReporter reporter = config.isPersistentReportQueueEnabled()
                    ? new ReliableEventReporter(reportUrl, reportNetworkClient, reportQueue)
                    : new BestEffortEventReporter(reportUrl, reportNetworkClient);
            eventReporter = reporter;
            reporter.start();
        }
        if (appContext instanceof Application) {
            Application application = (Application) appContext;
            activityLifecycleBinder.register(application);
            if (appStateProvider instanceof DefaultAppStateProvider) {
                ((DefaultAppStateProvider) appStateProvider).register(application);
            }
        }
        diagnostics.getCrashGuard().install(appContext);
        diagnostics.getAnrMonitor().start();
        diagnostics.getLogger().setLevel(debugLoggingEnabled ? LogLevel.DEBUG : LogLevel.INFO);
        diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.INFO, "sdk_init_start").stage(AdStage.INIT).build());
    }

    private boolean hasNetworkStatePermission() {
        try {
            return appContext != null && appContext.checkSelfPermission(
                    android.Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static String deriveSiblingEndpoint(String configUrl, String sibling) {
        if (isBlank(configUrl) || isBlank(sibling)) {
            return null;
        }
        try {
            URI config = new URI(configUrl.trim());
            String path = config.getPath();
            if (path == null || path.isEmpty()) {
                path = "/";
            }
            int separator = path.lastIndexOf('/');
            String basePath = separator < 0 ? "/" : path.substring(0, separator + 1);
            return new URI(config.getScheme(), config.getUserInfo(), config.getHost(), config.getPort(),
                    basePath + sibling, null, null).toString();
        } catch (URISyntaxException | IllegalArgumentException ignored) {
            return null;
        }
    }

    private static String serverEndpoint(String endpoint) {
        String server = System.getProperty(SERVER_URL_PROPERTY);
        if (isBlank(server)) {
            return endpoint;
        }
        return server.trim().replaceAll("/+$", "") + URI.create(endpoint).getRawPath();
    }

    private static String firstNonBlank(String first, String second) {
        return !isBlank(first) ? first : second;
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    // Closes the OpenID gate; SDK ready waits for it as well as for the channel adapters.
    private void startOpenIdForInit(AdSdkConfig config, AtomicBoolean attemptFinished) {
        openIdGateDone.set(false);
        adaptersGateDone.set(false);
        pendingReadySnapshot = null;
        pendingReadyAttemptFinished = attemptFinished;
        pendingReadyTimeoutFuture = null;
        PrivacyConfig privacy = config.getPrivacyConfig();
        boolean idEnabled = privacy != null && privacy.canCollectDeviceId();
        ZxIdentityCoordinator.initialize(appContext, config.isDebug(), idEnabled, diagnostics,
                3_000L, openIdPresent -> {
            diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.INFO, "openid_init_gate_done")
                    .message("openIdPresent=" + openIdPresent)
                    .source("ZX")
                    .stage(AdStage.INIT)
                    .build());
            openIdGateDone.set(true);
            tryCompleteInitSuccess();
        });
    }

    @Override
    public SdkInitState init(SdkInitRequest request, InitListener listener) {
        String traceId = facadeTraceId(request == null ? null : request.getTraceId(), "init_");
        InitListener traced = tracedInitListener(listener, traceId);
        AdError validation = validateFacadeInit(request, traceId);
        if (validation != null) {
            notifyInitFailure(traced, validation);
            return SdkInitState.FAILED;
        }
        try {
            init(request.getContext(), runtimeConfigFrom(request), traced);
            return getInitState();
        } catch (Throwable error) {
            logFacadeError(traceId, null, null, AdStage.INIT, "sdk_init_failed", error);
            notifyInitFailure(traced, new AdError(99999,
                    "failed to initialize sdk", AdStage.INIT, null, null, error.getMessage(),
                    traceId, null, error));
            return SdkInitState.FAILED;
        }
    }

    private InitListener tracedInitListener(InitListener listener, String traceId) {
        if (listener == null) {
            return null;
        }
        return new InitListener() {
            @Override
            public void onSuccess() {
                listener.onSuccess();
            }

            @Override
            public void onFailed(AdError error) {
                AdError traced = error == null
                        ? new AdError(99999, "sdk initialization failed", AdStage.INIT).withTrace(traceId, null)
                        : error.withTrace(traceId, error.getSessionId());
                logFacadeError(traceId, traced.getSessionId(), null, AdStage.INIT,
                        "sdk_init_callback_failed", traced.getCause());
                listener.onFailed(traced);
            }
        };
    }

    private String facadeTraceId(String traceId, String fallback) {
        if (!isBlank(traceId)) {
            return traceId.trim();
        }
        if (!isBlank(fallback) && !fallback.endsWith("_")) {
            return fallback.trim();
        }
        // A prefix-only fallback gets a random suffix.
        return (isBlank(fallback) ? "trace_" : fallback.trim()) + UUID.randomUUID().toString().replace("-", "");
    }

    private AdError validateFacadeInit(SdkInitRequest request, String traceId) {
        AdError error;
        if (request == null) {
            error = new AdError(10001, "init request is required", AdStage.INIT);
        } else if (request.getContext() == null) {
            error = new AdError(10001, "context is required", AdStage.INIT);
        } else if (isBlank(request.getChannelId())) {
            error = new AdError(10001, "channelId is required", AdStage.INIT);
        } else if (isBlank(request.getAppKey())) {
            error = new AdError(10001, "appKey is required", AdStage.INIT);
        } else {
            error = RequiredDependencies.check();
        }
        return error == null ? null : error.withTrace(traceId, null);
    }

    private AdError validateInit(Context context, AdSdkConfig config) {
        if (context == null) {
            return new AdError(10001, "context is required", AdStage.INIT);
        }
        if (config == null) {
            return new AdError(10001, "sdk config is required", AdStage.INIT);
        }
        if (isBlank(config.getAppKey())) {
            return new AdError(10001, "appKey is required", AdStage.INIT);
        }
        if (isBlank(config.getChannelId())) {
            return new AdError(10001, "channelId is required", AdStage.INIT);
        }
        return RequiredDependencies.check();
    }

    public SdkInitState getInitState() {
        return initStateMachine.state();
    }

    public AdLoadHandle loadAd(Activity activity, AdRequest request, AdLoadListener<Ad> listener) {
        return loadAd(activity, request, listener, true);
    }

    @Override
    public AdLoadHandle loadBannerAd(AdDisplayRequest request, AdLoadListener<CreativeAd> listener) {
        return loadTypedAd(request, AdType.BANNER, listener);
    }

    @Override
    public AdLoadHandle loadSplashAd(AdDisplayRequest request, AdLoadListener<CreativeAd> listener) {
        return loadTypedAd(request, AdType.SPLASH, listener);
    }

    @Override
    public AdLoadHandle loadInterstitialAd(AdDisplayRequest request, AdLoadListener<CreativeAd> listener) {
        return loadTypedAd(request, AdType.INTERSTITIAL, listener);
    }

    @Override
    public AdLoadHandle loadRewardVideoAd(AdDisplayRequest request, AdLoadListener<CreativeAd> listener) {
        return loadTypedAd(request, AdType.REWARD_VIDEO, listener);
    }

    @Override
    public AdLoadHandle loadFeedAd(AdDisplayRequest request, AdLoadListener<CreativeAd> listener) {
        return loadTypedAd(request, AdType.FEED, listener);
    }

    @Override
    public AdLoadHandle loadImageTextAd(AdDisplayRequest request, AdLoadListener<CreativeAd> listener) {
        return loadTypedAd(request, AdType.IMAGE_TEXT, listener);
    }

    @Override
    public AdLoadHandle loadVideoAd(AdDisplayRequest request, AdLoadListener<CreativeAd> listener) {
        return loadTypedAd(request, AdType.VIDEO, listener);
    }

    private AdLoadHandle loadTypedAd(AdDisplayRequest request, AdType type,
                                     AdLoadListener<CreativeAd> listener) {
        AdRequest internal = toInternalRequest(request, type);
        Activity activity = request == null ? null : request.getActivity();
        if (listener == null) {
            return loadAd(activity, internal, null, true, true);
        }
        return loadAd(activity, internal, new AdLoadListener<Ad>() {
            @Override
            public void onAdLoaded(Ad ad, long costTime) {
                if (!(ad instanceof CreativeAd)) {
                    destroyQuietly(ad);
                    listener.onAdLoadFailed(new AdError(99999,
                            "loaded ad does not support rendering", AdStage.RENDER)
                            .withTrace(ad == null ? null : ad.getRequestId(),
                                    ad == null ? null : ad.getSessionId()));
                    return;
                }
                CreativeAd creative = (CreativeAd) ad;
                try {
                    creative.getCreative();
                    creative.getView();
                    creative.getVideoController();
                    listener.onAdLoaded(creative, costTime);
                } catch (Throwable error) {
                    destroyQuietly(ad);
                    listener.onAdLoadFailed(new AdError(99999,
                            "failed to render ad", AdStage.RENDER, null, null, error.getMessage(),
                            ad.getRequestId(), ad.getSessionId(), error));
                }
            }

            @Override
            public void onAdLoadFailed(AdError error) {
                listener.onAdLoadFailed(error);
            }
        }, true, true);
    }

    private AdRequest toInternalRequest(AdDisplayRequest request, AdType type) {
        if (request == null) {
            return null;
        }
        AdRequest.Builder builder = AdRequest.builder(request.getSlotId(), type)
                .activity(request.getActivity())
                .userId(request.getUserId())
                .traceId(request.getTraceId())
                .ipAddress(request.getIpAddress())
                .excludePackageNames(request.getExcludePackageNames());
        if (request.getWidthDp() != null && request.getHeightDp() != null) {
            builder.sizeDp(request.getWidthDp(), request.getHeightDp());
        }
        if (request.getTimeoutMs() != null) {
            builder.timeoutMs(request.getTimeoutMs());
        }
        if (request.getLoadPriority() != null) {
            builder.loadPriority(request.getLoadPriority());
        }
        for (Map.Entry<String, Object> entry : request.getExtra().entrySet()) {
            builder.putExtra(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }

    private AdLoadHandle completedHandle() {
        String requestId = "req_" + UUID.randomUUID().toString().replace("-", "");
        String sessionId = "ses_" + UUID.randomUUID().toString().replace("-", "");
        CoreAdLoadHandle handle = new CoreAdLoadHandle(requestId, sessionId);
        handle.tryComplete();
        return handle;
    }

    public AdLoadHandle preloadAd(Activity activity, AdRequest request, PreloadListener listener) {
        if (request == null) {
            AdError error = SourceAnonymizer.forHost(new AdError(10001,
                    "ad request is required", AdStage.LOAD));
            if (listener != null) {
                executors.main().execute(() -> listener.onPreloadFailed(error));
            }
            return completedHandle();
        }
        return loadAd(activity, request, new AdLoadListener<Ad>() {
            @Override
            public void onAdLoaded(Ad ad, long costTime) {
                try {
                    PrivacySnapshot preloadPrivacy = privacyCollector.collect(appContext,
                            sdkConfig.getPrivacyConfig(),
                            configManager.snapshot().getConfig().getGlobal().isPrivacyCollectEnabled());
                    SlotConfig preloadSlot = configManager.resolveSlot(request.getSlotId(), request.getAdType(),
                            preloadPrivacy.getDeviceIdMd5());
                    if (!lifecycle.moveTo(ad.getRequestId(), AdState.CACHED)) {
                        ad.destroy();
                        if (listener != null) {
                            listener.onPreloadFailed(SourceAnonymizer.forHost(new AdError(
                                    20004, "ad cannot enter preload cache", AdStage.LOAD)
                                    .withTrace(ad.getRequestId(), ad.getSessionId())));
                        }
                    } else {
                        activityLifecycleBinder.unbind(activity, ad);
                        adCacheManager.put(new AdCacheKey(request.getSlotId(), request.getAdType()), ad,
                                Math.max(1, preloadSlot.getCacheCount()));
                        trace(AdStage.LOAD, ad.getRequestId(), "preload_cached", null);
                        if (listener != null) {
                            listener.onPreloaded(ad.getRequestId());
                        }
                    }
                } catch (Throwable error) {
                    ad.destroy();
                    if (listener != null) {
                        listener.onPreloadFailed(SourceAnonymizer.forHost(new AdError(99999,
                                "failed to cache preloaded ad", AdStage.LOAD, null, null, error.getMessage(),
                                ad.getRequestId(), ad.getSessionId(), error)));
                    }
                }
            }

            @Override
            public void onAdLoadFailed(AdError error) {
                if (listener != null) {
                    listener.onPreloadFailed(error);
                }
            }
        }, false);
    }

    public void refreshConfig(Context context, ConfigRefreshListener listener) {
        if (listener == null) {
            return;
        }
        ConfigManager manager = configManager;
        if (manager == null) {
            dispatchConfigRefreshFailure(listener, new AdError(20004,
                    "sdk config manager is not ready", AdStage.CONFIG));
            return;
        }
        Context refreshContext = context == null ? appContext : context.getApplicationContext();
        if (refreshContext == null) {
            refreshContext = context == null ? appContext : context;
        }
        if (refreshContext == null) {
            dispatchConfigRefreshFailure(listener, new AdError(10001,
                    "context is required to refresh config", AdStage.CONFIG));
            return;
        }
        try {
            manager.refresh(refreshContext, snapshot -> {
                if (snapshot != null && snapshot.getConfig() != null) {
                    applyRemoteLogLevel(snapshot.getConfig().getGlobal().getLogLevel());
                }
                AdConfigSnapshot publicSnapshot = toPublicConfigSnapshot(snapshot);
                dispatchOnMain(AdStage.CONFIG, () -> listener.onConfigRefreshed(publicSnapshot));
            });
        } catch (Throwable error) {
            dispatchConfigRefreshFailure(listener, new AdError(99999,
                    "failed to refresh config", AdStage.CONFIG, null, null, error.getMessage(), null, null, error));
        }
    }

    public AdConfigSnapshot getConfigSnapshot() {
        ConfigManager manager = configManager;
        if (manager == null) {
            return new AdConfigSnapshot("UNKNOWN", "", 0L, 0);
        }
        return toPublicConfigSnapshot(manager.snapshot());
    }

    private AdConfigSnapshot toPublicConfigSnapshot(ConfigSnapshot snapshot) {
        if (snapshot == null || snapshot.getConfig() == null) {
            return new AdConfigSnapshot("UNKNOWN", "", 0L, 0);
        }
        return new AdConfigSnapshot(snapshot.getSource() == null ? "UNKNOWN" : snapshot.getSource().name(),
                snapshot.getConfig().getVersion(), snapshot.getConfig().getFetchedAt(),
                snapshot.getConfig().getSlots().size());
    }

    private AdSlotConfig toPublicSlotConfig(SlotConfig slot) {
        return new AdSlotConfig(slot.getSlotId(), slot.getSlotName(), slot.getAdType(), slot.getRuleType(),
                slot.getCacheCount(), SourceAnonymizer.forHost(slot.getSources()), slot.getFrequencyControl(),
                slot.getStyleConfig(), slot.getSwitchStrategy(), slot.getExtra());
    }

    public AdSlotConfig getSlotConfig(String slotId) {
        if (slotId == null || slotId.trim().isEmpty()) {
            return null;
        }
        for (AdSlotConfig slot : getSlotConfigs()) {
            if (slotId.equals(slot.getSlotId())) {
                return slot;
            }
        }
        return null;
    }

    public List<AdSlotConfig> getSlotConfigs() {
        ConfigManager manager = configManager;
        if (manager == null) {
            return Collections.emptyList();
        }
        ConfigSnapshot snapshot = manager.snapshot();
        if (snapshot == null || snapshot.getConfig() == null) {
            return Collections.emptyList();
        }
        List<AdSlotConfig> slots = new ArrayList<>();
        for (SlotConfig slot : snapshot.getConfig().getSlots()) {
            slots.add(toPublicSlotConfig(slot));
        }
        return Collections.unmodifiableList(slots);
    }

    @Override
    public void getSlotConfig(AdSlotConfigRequest request, AdSlotConfigListener listener) {
        if (listener == null) {
            return;
        }
        String traceId = facadeTraceId(request == null ? null : request.getTraceId(), "cfg_");
        if (request == null) {
            dispatchSlotConfigFailure(listener, new AdError(10001,
                    "slot config request is required", AdStage.CONFIG).withTrace(traceId, null));
            return;
        }
        ConfigManager manager = configManager;
        if (manager == null) {
            dispatchSlotConfigFailure(listener, new AdError(20004,
                    "sdk config manager is not ready", AdStage.CONFIG).withTrace(traceId, null));
            return;
        }
        try {
            String requestedSlotId = request.getSlotId();
            boolean allSlots = isBlank(requestedSlotId);
            if (request.isCacheFirst()) {
                if (allSlots) {
                    List<AdSlotConfig> cachedSlots = getSlotConfigs();
                    ConfigSnapshot cachedSnapshot = manager.snapshot();
                    // An incomplete cached snapshot falls through to a refresh.
                    if (cachedSnapshot != null && cachedSnapshot.getConfig() != null
                            && cachedSnapshot.getConfig().isCompleteSnapshot()) {
                        if (cachedSlots.isEmpty()) {
                            dispatchSlotConfigFailure(listener, new AdError(10002,
                                    "no slot configs available", AdStage.CONFIG).withTrace(traceId, null));
                            return;
                        }
                        dispatchSlotConfigsSuccess(listener, cachedSlots, traceId);
                        return;
                    }
                } else {
                    AdSlotConfig cachedSlot = getSlotConfig(requestedSlotId);
                    if (cachedSlot != null) {
                        dispatchSlotConfigSuccess(listener, cachedSlot, traceId);
                        return;
                    }
                }
            }
            Context refreshContext = request.getContext() == null
                    ? appContext : request.getContext().getApplicationContext();
            if (refreshContext == null) {
                refreshContext = request.getContext() == null ? appContext : request.getContext();
            }
            if (refreshContext == null) {
                dispatchSlotConfigFailure(listener, new AdError(10001,
                        "context is required to refresh config", AdStage.CONFIG).withTrace(traceId, null));
                return;
            }
            manager.refresh(refreshContext, allSlots ? null : requestedSlotId, snapshot -> {
                if (snapshot != null && snapshot.getConfig() != null) {
                    applyRemoteLogLevel(snapshot.getConfig().getGlobal().getLogLevel());
                }
                if (allSlots) {
                    List<AdSlotConfig> slots = getSlotConfigs();
                    if (snapshot != null && snapshot.getConfig() != null
                            && snapshot.getConfig().isCompleteSnapshot()) {
                        if (slots.isEmpty()) {
                            dispatchSlotConfigFailure(listener, new AdError(10002,
                                    "no slot configs available", AdStage.CONFIG).withTrace(traceId, null));
                        } else {
                            dispatchSlotConfigsSuccess(listener, slots, traceId);
                        }
                    } else {
                        dispatchSlotConfigFailure(listener, new AdError(10002,
                                "complete slot configuration is unavailable", AdStage.CONFIG).withTrace(traceId, null));
                    }
                    return;
                }
                AdSlotConfig slot = getSlotConfig(requestedSlotId);
                if (slot == null) {
                    dispatchSlotConfigFailure(listener, new AdError(10002,
                            "slot not found: " + requestedSlotId, AdStage.CONFIG).withTrace(traceId, null));
                } else {
                    dispatchSlotConfigSuccess(listener, slot, traceId);
                }
            });
        } catch (Throwable error) {
            logFacadeError(traceId, null, null, AdStage.CONFIG, "slot_config_failed", error);
            dispatchSlotConfigFailure(listener, new AdError(99999,
                    "failed to get slot config", AdStage.CONFIG, null, null, error.getMessage(), traceId, null, error));
        }
    }

    @Override
    public void getOpenID(OpenIdListener listener) {
        if (listener == null) {
            return;
        }
        AdError notReady = requireReadyForIdentity();
        if (notReady != null) {
            dispatchOpenIdFailure(listener, notReady);
            return;
        }
        try {
            ZxIdentityCoordinator.fetchOpenId(diagnostics, new ZxIdentityCoordinator.StringResultCallback() {
                @Override
                public void onSuccess(String value) {
                    dispatchOpenIdSuccess(listener, value);
                }

                @Override
                public void onFailed(int code, String message, Throwable cause) {
                    dispatchOpenIdFailure(listener, identityFailure("failed to get openid", message, code, cause));
                }
            });
        } catch (Throwable error) {
            dispatchOpenIdFailure(listener, new AdError(99999,
                    "failed to get openid", AdStage.PRIVACY, "ZX", null, error.getMessage(), null, null, error));
        }
    }

    @Override
    public void getZXID(ZxIdListener listener) {
        if (listener == null) {
            return;
        }
        AdError notReady = requireReadyForIdentity();
        if (notReady != null) {
            dispatchZxIdFailure(listener, notReady);
            return;
        }
        try {
            ZxIdentityCoordinator.fetchZxId(diagnostics, new ZxIdentityCoordinator.StringResultCallback() {
                @Override
                public void onSuccess(String value) {
                    dispatchZxIdSuccess(listener, value);
                }

                @Override
                public void onFailed(int code, String message, Throwable cause) {
                    dispatchZxIdFailure(listener, identityFailure("failed to get zxid", message, code, cause));
                }
            });
        } catch (Throwable error) {
            dispatchZxIdFailure(listener, new AdError(99999,
                    "failed to get zxid", AdStage.PRIVACY, "ZX", null, error.getMessage(), null, null, error));
        }
    }

    private static AdError identityFailure(String fallback, String message, int code, Throwable cause) {
        String publicMessage = isBlank(message) ? fallback : message.trim();
        return new AdError(99999, cause == null ? publicMessage : fallback, AdStage.PRIVACY,
                "ZX", code, publicMessage, null, null, cause);
    }

    private AdError requireReadyForIdentity() {
        if (getInitState() == SdkInitState.READY) {
            return null;
        }
        return new AdError(20004, "sdk is not ready: " + getInitState(), AdStage.PRIVACY);
    }

    private void dispatchOpenIdSuccess(OpenIdListener listener, String openId) {
        dispatchOnMain(AdStage.PRIVACY, () -> listener.onSuccess(openId));
    }

    private void dispatchOpenIdFailure(OpenIdListener listener, AdError error) {
        AdError safeError = SourceAnonymizer.forHost(error);
        dispatchOnMain(AdStage.PRIVACY, () -> listener.onFailed(safeError));
    }

    private void dispatchZxIdSuccess(ZxIdListener listener, String zxId) {
        dispatchOnMain(AdStage.PRIVACY, () -> listener.onSuccess(zxId));
    }

    private void dispatchZxIdFailure(ZxIdListener listener, AdError error) {
        AdError safeError = SourceAnonymizer.forHost(error);
        dispatchOnMain(AdStage.PRIVACY, () -> listener.onFailed(safeError));
    }

    @Override
    public void report(AdReportRequest request, AdReportListener listener) {
        String traceId = facadeTraceId(request == null ? null : request.getTraceId(),
                request != null && request.getAd() != null ? request.getAd().getRequestId() : "rpt_");
        AdError validationError = validateReportRequest(request, traceId);
        if (validationError != null) {
            dispatchReportFailure(listener, validationError);
            return;
        }
        try {
            AdEvent.Builder builder = AdEvent.builder(request.getEventType())
                    .timestampMs(request.getTimestampMs())
                    .packageName(request.getPackageName())
                    .putExtra("traceId", traceId);
            if (request.getX() != null && request.getY() != null) {
                builder.putExtra("x", request.getX()).putExtra("y", request.getY());
            }
            for (Map.Entry<String, Object> entry : request.getExtra().entrySet()) {
                builder.putExtra(entry.getKey(), entry.getValue());
            }
            reportFacadeEvent(request.getAd(), builder.build());
            dispatchReportSuccess(listener, traceId);
        } catch (Throwable error) {
            logFacadeError(traceId, request.getAd().getSessionId(), request.getAd().getSlotId(),
                    AdStage.REPORT, "report_failed", error);
            dispatchReportFailure(listener, new AdError(99999,
                    "failed to report ad event", AdStage.REPORT, null, null, error.getMessage(),
                    traceId, request.getAd().getSessionId(), error));
        }
    }

    public void reportClick(AdClickReportRequest request, AdReportListener listener) {
        String traceId = facadeTraceId(request == null ? null : request.getTraceId(),
                request != null && request.getAd() != null ? request.getAd().getRequestId() : "rpt_");
        if (request == null || request.getAd() == null) {
            dispatchReportFailure(listener, new AdError(10001,
                    "ad is required", AdStage.CLICK).withTrace(traceId, null));
            return;
        }
        try {
            AdEvent.Builder builder = AdEvent.builder(AdEventType.CLICK)
                    .timestampMs(request.getTimestampMs());
            if (request.getX() != null && request.getY() != null) {
                builder.putExtra("x", request.getX()).putExtra("y", request.getY());
            }
            builder.putExtra("traceId", traceId);
            for (Map.Entry<String, Object> entry : request.getExtra().entrySet()) {
                builder.putExtra(entry.getKey(), entry.getValue());
            }
            reportFacadeEvent(request.getAd(), builder.build());
            dispatchReportSuccess(listener, traceId);
        } catch (Throwable error) {
            logFacadeError(traceId, request.getAd().getSessionId(), request.getAd().getSlotId(),
                    AdStage.CLICK, "report_click_failed", error);
            dispatchReportFailure(listener, new AdError(99999,
                    "failed to report click", AdStage.CLICK, null, null, error.getMessage(),
                    traceId, request.getAd().getSessionId(), error));
        }
    }

    public void reportBehavior(AdBehaviorReportRequest request, AdReportListener listener) {
        String traceId = facadeTraceId(request == null ? null : request.getTraceId(),
                request != null && request.getAd() != null ? request.getAd().getRequestId() : "rpt_");
        AdError validationError = validateBehaviorRequest(request, traceId);
        if (validationError != null) {
            dispatchReportFailure(listener, validationError);
            return;
        }
        try {
            AdEvent.Builder builder = AdEvent.builder(request.getEventType())
                    .timestampMs(request.getTimestampMs())
                    .packageName(request.getPackageName())
                    .putExtra("traceId", traceId);
            for (Map.Entry<String, Object> entry : request.getExtra().entrySet()) {
                builder.putExtra(entry.getKey(), entry.getValue());
            }
            reportFacadeEvent(request.getAd(), builder.build());
            dispatchReportSuccess(listener, traceId);
        } catch (Throwable error) {
            logFacadeError(traceId, request.getAd().getSessionId(), request.getAd().getSlotId(),
                    AdStage.REPORT, "report_behavior_failed", error);
            dispatchReportFailure(listener, new AdError(99999,
                    "failed to report behavior", AdStage.REPORT, null, null, error.getMessage(),
                    traceId, request.getAd().getSessionId(), error));
        }
    }

    private AdError validatePreRenderRequest(AdPreRenderRequest request, String traceId) {
        if (request == null) {
            return new AdError(10001, "pre-render request is required",
                    AdStage.RENDER).withTrace(traceId, null);
        }
        if (request.getAd() == null) {
            return new AdError(10001, "ad is required",
                    AdStage.RENDER).withTrace(traceId, null);
        }
        if (isBlank(request.getSlotId())) {
            return new AdError(10001, "slotId is required",
                    AdStage.RENDER).withTrace(traceId, request.getAd().getSessionId());
        }
        if (!request.getSlotId().equals(request.getAd().getSlotId())) {
            return new AdError(10001, "slotId does not match ad instance",
                    AdStage.RENDER).withTrace(traceId, request.getAd().getSessionId());
        }
        return null;
    }

    private AdError validateBehaviorRequest(AdBehaviorReportRequest request, String traceId) {
        if (request == null || request.getAd() == null) {
            return new AdError(10001, "ad is required", AdStage.REPORT).withTrace(traceId, null);
        }
        AdEventType type = request.getEventType();
        if (type != AdEventType.DOWNLOAD && type != AdEventType.INSTALL && type != AdEventType.OPEN) {
            return new AdError(10001,
                    "behavior event must be DOWNLOAD, INSTALL or OPEN", AdStage.REPORT)
                    .withTrace(traceId, request.getAd().getSessionId());
        }
        return null;
    }

    private AdError validateReportRequest(AdReportRequest request, String traceId) {
        if (request == null || request.getAd() == null) {
            return new AdError(10001,
                    "ad is required", AdStage.REPORT).withTrace(traceId, null);
        }
        AdEventType type = request.getEventType();
        if (type != AdEventType.CLICK && type != AdEventType.DOWNLOAD
                && type != AdEventType.INSTALL && type != AdEventType.OPEN) {
            return new AdError(10001,
                    "eventType must be CLICK, DOWNLOAD, INSTALL or OPEN", AdStage.REPORT)
                    .withTrace(traceId, request.getAd().getSessionId());
        }
        if ((request.getX() == null) != (request.getY() == null)) {
            return new AdError(10001,
                    "click coordinates must contain both x and y", AdStage.REPORT)
                    .withTrace(traceId, request.getAd().getSessionId());
        }
        return null;
    }

    private void reportFacadeEvent(Ad ad, AdEvent event) {
        if (!(ad instanceof UnifiedAd)) {
            throw new IllegalArgumentException("ad was not created by this SDK instance");
        }
        ((UnifiedAd) ad).reportFacadeEvent(event);
    }

    public AdPreRenderHandle preRender(AdPreRenderRequest request, AdPreRenderListener listener) {
        String traceId = facadeTraceId(request == null ? null : request.getTraceId(),
                request != null && request.getAd() != null ? request.getAd().getRequestId() : "pre_");
        CorePreRenderHandle handle = new CorePreRenderHandle(traceId,
                request == null ? null : request.getAd(),
                request != null && request.shouldReleaseAdOnDestroy());
        if (listener == null) {
            return handle;
        }
        AdError validationError = validatePreRenderRequest(request, traceId);
        if (validationError != null) {
            handle.markDone();
            dispatchPreRenderFailure(listener, validationError);
            return handle;
        }
        try {
            dispatchOnMain(AdStage.RENDER, () -> preRenderOnMain(request, listener, handle));
            return handle;
        } catch (Throwable error) {
            handle.markDone();
            logFacadeError(traceId, request.getAd().getSessionId(), request.getSlotId(),
                    AdStage.RENDER, "pre_render_schedule_failed", error);
            dispatchPreRenderFailure(listener, new AdError(99999,
                    "failed to schedule pre-render", AdStage.RENDER, null, null, error.getMessage(),
                    traceId, request.getAd().getSessionId(), error));
            return handle;
        }
    }

    private void preRenderOnMain(AdPreRenderRequest request, AdPreRenderListener listener,
                                 CorePreRenderHandle handle) {
        if (handle.isDestroyed()) {
            return;
        }
        String traceId = handle.getTraceId();
        try {
            Ad ad = request.getAd();
            if (ad instanceof CreativeAd) {
                CreativeAd creative = (CreativeAd) ad;
                creative.getCreative();
                creative.getView();
                creative.getVideoController();
            }
            trace(AdStage.RENDER, traceId, "pre_render_ready", Collections.singletonMap("slotId", request.getSlotId()));
            handle.markDone();
            dispatchOnMain(AdStage.RENDER, () -> listener.onPreRenderReady(handle));
        } catch (Throwable error) {
            handle.markDone();
            logFacadeError(traceId, request.getAd().getSessionId(), request.getSlotId(),
                    AdStage.RENDER, "pre_render_failed", error);
            dispatchPreRenderFailure(listener, new AdError(99999,
                    "failed to pre-render ad", AdStage.RENDER, null, null, error.getMessage(),
                    traceId, request.getAd().getSessionId(), error));
        }
    }

    private void dispatchOnMain(AdStage stage, Runnable callback) {
        AtomicBoolean delivered = new AtomicBoolean();
        Runnable once = () -> {
            if (delivered.compareAndSet(false, true)) {
                SafeCall.run(diagnostics, stage, callback);
            }
        };
        try {
            executors.main().execute(once);
        } catch (Throwable ignored) {
            // Deliver inline when the main executor rejects the task.
            once.run();
        }
    }

    private void dispatchReportSuccess(AdReportListener listener, String traceId) {
        if (listener == null) {
            return;
        }
        dispatchOnMain(AdStage.REPORT, () -> listener.onReportAccepted(traceId));
    }

    private void dispatchReportFailure(AdReportListener listener, AdError error) {
        if (listener == null) {
            return;
        }
        AdError safeError = SourceAnonymizer.forHost(error);
        dispatchOnMain(AdStage.REPORT, () -> listener.onReportFailed(safeError));
    }

    private void dispatchPreRenderFailure(AdPreRenderListener listener, AdError error) {
        AdError safeError = SourceAnonymizer.forHost(error);
        dispatchOnMain(AdStage.RENDER, () -> listener.onPreRenderFailed(safeError));
    }

    private void dispatchSlotConfigSuccess(AdSlotConfigListener listener, AdSlotConfig slot, String traceId) {
        dispatchOnMain(AdStage.CONFIG, () -> listener.onConfigLoaded(slot));
        trace(AdStage.CONFIG, traceId, "slot_config_loaded", Collections.singletonMap("slotId", slot.getSlotId()));
    }

    private void dispatchSlotConfigsSuccess(AdSlotConfigListener listener, List<AdSlotConfig> slots, String traceId) {
        List<AdSlotConfig> safeSlots = slots == null
                ? Collections.<AdSlotConfig>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(slots));
        dispatchOnMain(AdStage.CONFIG, () -> listener.onConfigsLoaded(safeSlots));
        trace(AdStage.CONFIG, traceId, "slot_configs_loaded", Collections.singletonMap("slotCount", String.valueOf(safeSlots.size())));
    }

    private void dispatchSlotConfigFailure(AdSlotConfigListener listener, AdError error) {
        AdError safeError = SourceAnonymizer.forHost(error);
        dispatchOnMain(AdStage.CONFIG, () -> listener.onConfigLoadFailed(safeError));
    }

    private void dispatchConfigRefreshFailure(ConfigRefreshListener listener, AdError error) {
        AdError safeError = SourceAnonymizer.forHost(error);
        dispatchOnMain(AdStage.CONFIG, () -> listener.onConfigRefreshFailed(safeError));
    }

    private void trace(AdStage stage, String requestId, String event, Map<String, String> attributes) {
        SafeCall.run(diagnostics, stage, () -> {
            if (attributes == null) {
                diagnostics.getTraceRecorder().event(requestId, event);
                return;
            }
            diagnostics.getTraceRecorder().event(requestId, event, attributes);
        });
    }

    public void flushReports() {
        eventReporter.flush();
    }

    // Debug logging cannot be switched on at runtime; the argument is ignored.
    public void setDebugMode(boolean debugMode) {
        debugLoggingEnabled = false;
        diagnostics.getLogger().setLevel(LogLevel.INFO);
    }

    // The log level stays at INFO; the requested level is ignored.
    public void setLogLevel(LogLevel level) {
        diagnostics.getLogger().setLevel(LogLevel.INFO);
        debugLoggingEnabled = false;
    }

    public void exportDiagnostics(Context context, ExportOptions options, ExportCallback callback) {
        diagnostics.export(context, options, callback);
    }

    public void shutdown() {
        if (configRefreshFuture != null) {
            configRefreshFuture.cancel(false);
        }
        configRefreshFuture = null;
        eventReporter.shutdown();
        eventReporter = EventReporter.NO_OP;
        ownedInternalAdapter = null;
        ownedFuyaoAdapter = null;
        ownedDiscoveredAdapters = Collections.emptyList();
        adCacheManager.clear();
        resourceManager.releaseAll();
        activityLifecycleBinder.shutdown();
        if (appStateProvider instanceof DefaultAppStateProvider) {
            ((DefaultAppStateProvider) appStateProvider).shutdown();
        }
        AdapterRegistry.clear();
        diagnostics.getAnrMonitor().stop();
        executors.shutdown();
    }

    private void onInitTimeout(AtomicBoolean attemptFinished, AtomicInteger successfulAdapters,
                               AtomicReference<ConfigSnapshot> resolvedSnapshot) {
        ConfigSnapshot snapshot = resolvedSnapshot.get();
        if (snapshot != null && successfulAdapters.get() > 0) {
            // A resolved snapshot with at least one ready adapter completes init
            // without waiting for the remaining gates.
            openIdGateDone.set(true);
            adaptersGateDone.set(true);
            pendingReadySnapshot = snapshot;
            pendingReadyAttemptFinished = attemptFinished;
            pendingReadyTimeoutFuture = null;
            tryCompleteInitSuccess();
            return;
        }
        completeInitFailure(attemptFinished, null, new AdError(20007,
                "sdk initialization timeout", AdStage.INIT));
    }

    private static String adapterMediaId(ConfigSnapshot snapshot, String channel) {
        if (snapshot == null || snapshot.getConfig() == null || isBlank(channel)) {
            return null;
        }
        for (SlotConfig slot : snapshot.getConfig().getSlots()) {
            if (slot == null) {
                continue;
            }
            for (AdSource source : slot.getSources()) {
                if (source != null && channel.equals(source.getSource()) && !isBlank(source.getMediaId())) {
                    return source.getMediaId();
                }
            }
        }
        return null;
    }

    private void initializeAdapters(ConfigSnapshot snapshot, AtomicInteger successfulAdapters,
                                    AtomicBoolean attemptFinished, ScheduledFuture<?> timeoutFuture) {
        if (attemptFinished.get()) {
            return;
        }
        List<ChannelAdapter> adapters = AdapterRegistry.all();
        logConfiguredChannelsWithoutAdapter(snapshot);
        if (adapters.isEmpty()) {
            completeInitFailure(attemptFinished, timeoutFuture, new AdError(20002,
                    "no channel adapter registered", AdStage.INIT));
            return;
        }
        AtomicInteger remaining = new AtomicInteger(adapters.size());
        AtomicReference<AdError> lastError = new AtomicReference<>();
        for (ChannelAdapter adapter : adapters) {
            AtomicBoolean adapterFinished = new AtomicBoolean(false);
            String adapterMediaId = adapterMediaId(snapshot, adapter.getChannel());
            try {
                adapter.initialize(appContext, channelInitConfig(adapter.getChannel(), adapterMediaId), new AdapterInitCallback() {
                    @Override
                    public void onSuccess() {
                        if (!adapterFinished.compareAndSet(false, true) || attemptFinished.get()) {
                            return;
                        }
                        successfulAdapters.incrementAndGet();
                        diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.INFO, "adapter_init_success")
                                .message(isBlank(adapterMediaId) ? "" : "mediaId=" + adapterMediaId.trim())
                                .source(adapter.getChannel())
                                .stage(AdStage.INIT)
                                .build());
                        finishAdapterInitialization(snapshot, remaining, successfulAdapters,
                                lastError, attemptFinished, timeoutFuture);
                    }

                    @Override
                    public void onFailure(AdError error) {
                        if (!adapterFinished.compareAndSet(false, true) || attemptFinished.get()) {
                            return;
                        }
                        AdError concrete = error == null
                                ? new AdError(99999, "adapter initialization failed", AdStage.INIT)
                                : error;
                        lastError.set(concrete.withSource(adapter.getChannel()));
                        diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.ERROR, "adapter_init_failed")
                                .message(concrete.getMessage())
                                .source(adapter.getChannel())
                                .stage(AdStage.INIT)
                                .build());
                        finishAdapterInitialization(snapshot, remaining, successfulAdapters,
                                lastError, attemptFinished, timeoutFuture);
                    }
                });
            } catch (Throwable error) {
                if (adapterFinished.compareAndSet(false, true) && !attemptFinished.get()) {
                    AdError adapterError = new AdError(99999,
                            "adapter initialization threw an exception", AdStage.INIT,
                            adapter.getChannel(), null, error.getMessage(), null, null, error);
                    lastError.set(adapterError);
                    finishAdapterInitialization(snapshot, remaining, successfulAdapters,
                            lastError, attemptFinished, timeoutFuture);
                }
            }
        }
    }

    private void finishAdapterInitialization(ConfigSnapshot snapshot, AtomicInteger remaining,
                                             AtomicInteger successfulAdapters, AtomicReference<AdError> lastError,
                                             AtomicBoolean attemptFinished, ScheduledFuture<?> timeoutFuture) {
        if (remaining.decrementAndGet() != 0) {
            return;
        }
        // Once every adapter has answered, one success is enough to open the adapter gate.
        if (successfulAdapters.get() > 0) {
            pendingReadySnapshot = snapshot;
            pendingReadyAttemptFinished = attemptFinished;
            pendingReadyTimeoutFuture = timeoutFuture;
            adaptersGateDone.set(true);
            tryCompleteInitSuccess();
            return;
        }
        AdError error = lastError.get();
        completeInitFailure(attemptFinished, timeoutFuture, error == null
                ? new AdError(20002, "all channel adapters failed to initialize", AdStage.INIT)
                : error);
    }

    public static String scopedStorageName(String base, AdSdkConfig config) {
        String safeBase = isBlank(base) ? "adsdk" : base.trim();
        String channel = config == null || config.getChannelId() == null ? "" : config.getChannelId().trim();
        String appKey = config == null || config.getAppKey() == null ? "" : config.getAppKey().trim();
        String identity = channel + '\u0000' + appKey;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(identity.getBytes(StandardCharsets.UTF_8));
            StringBuilder encoded = new StringBuilder(16);
            for (int index = 0; index < 8; index++) {
                encoded.append(String.format(Locale.US, "%02x", digest[index]));
            }
            return safeBase + "_" + encoded;
        } catch (Throwable ignored) {
            return safeBase + "_" + Integer.toHexString(identity.hashCode());
        }
    }

    private StorageSecurityMode toStorageMode(ConfigStorageSecurityMode mode) {
        if (mode == ConfigStorageSecurityMode.ENCRYPTED) {
            return StorageSecurityMode.ENCRYPTED;
        }
        return StorageSecurityMode.PLAIN;
    }

    private ChannelInitConfig channelInitConfig(String channel, String mediaId) {
        Map<String, String> extra = new HashMap<>();
        extra.put("debug", String.valueOf(sdkConfig.isDebug()));
        // True when the user authorized any privacy-sensitive collection.
        PrivacyConfig privacyConfig = sdkConfig.getPrivacyConfig();
        boolean authorized = privacyConfig != null
                && (privacyConfig.canCollectDeviceId()
                || privacyConfig.canCollectLocation()
                || privacyConfig.canUseInstalledApps());
        extra.put("privacyAuthorized", String.valueOf(authorized));
        return new ChannelInitConfig(channel, sdkConfig.getAppKey(), sdkConfig.getAppSecret(), mediaId, extra);
    }

    private void completeInitSuccess(ConfigSnapshot snapshot, AtomicBoolean attemptFinished,
                                     ScheduledFuture<?> timeoutFuture) {
        if (!attemptFinished.compareAndSet(false, true)) {
            return;
        }
        if (timeoutFuture != null) {
            timeoutFuture.cancel(false);
        }
        diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.INFO, "sdk_init_success")
                .message(snapshot.getSource() + "/" + snapshot.getConfig().getVersion())
                .stage(AdStage.INIT)
                .build());
        scheduleConfigRefresh();
        for (InitListener listener : initStateMachine.markReady()) {
            notifyInitSuccess(listener);
        }
    }

    private void tryCompleteInitSuccess() {
        if (!adaptersGateDone.get() || !openIdGateDone.get()) {
            return;
        }
        ConfigSnapshot snapshot = pendingReadySnapshot;
        AtomicBoolean attemptFinished = pendingReadyAttemptFinished;
        ScheduledFuture<?> timeoutFuture = pendingReadyTimeoutFuture;
        if (snapshot != null && attemptFinished != null) {
            completeInitSuccess(snapshot, attemptFinished, timeoutFuture);
        }
    }

    private void completeInitFailure(AtomicBoolean attemptFinished, ScheduledFuture<?> timeoutFuture, AdError error) {
        if (!attemptFinished.compareAndSet(false, true)) {
            return;
        }
        if (timeoutFuture != null) {
            timeoutFuture.cancel(false);
        }
        cleanupFailedRuntime();
        diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.ERROR, "sdk_init_failed")
                .message(error.getMessage())
                .error(error.getCause())
                .stage(AdStage.INIT)
                .build());
        for (InitListener listener : initStateMachine.markFailed()) {
            notifyInitFailure(listener, error);
        }
    }

    private void cleanupFailedRuntime() {
        if (configRefreshFuture != null) {
            configRefreshFuture.cancel(false);
        }
        configRefreshFuture = null;

        if (eventReporter != EventReporter.NO_OP) {
            try {
                eventReporter.shutdown();
            } catch (Throwable ignored) {
                // Cleanup continues even if the reporter fails to shut down.
            }
            eventReporter = EventReporter.NO_OP;
        }

        ChannelAdapter internal = ownedInternalAdapter;
        ownedInternalAdapter = null;
        if (internal != null) {
            AdapterRegistry.unregisterIfSame("INTERNAL", internal);
        }
        ChannelAdapter fuyao = ownedFuyaoAdapter;
        ownedFuyaoAdapter = null;
        if (fuyao != null) {
            AdapterRegistry.unregisterIfSame("FUYAO", fuyao);
        }
        List<ChannelAdapter> discovered = ownedDiscoveredAdapters;
        ownedDiscoveredAdapters = Collections.emptyList();
        for (ChannelAdapter adapter : discovered) {
            AdapterRegistry.unregisterIfSame(adapter.getChannel(), adapter);
        }

        activityLifecycleBinder.shutdown();
        if (appStateProvider instanceof DefaultAppStateProvider) {
            ((DefaultAppStateProvider) appStateProvider).shutdown();
        }
        diagnostics.getAnrMonitor().stop();
        networkClient = null;
        reportNetworkClient = null;
    }

    private void scheduleConfigRefresh() {
        AdSdkConfig config = sdkConfig;
        if (config == null || isBlank(config.getConfigUrl())) {
            return;
        }
        if (configRefreshFuture != null) {
            configRefreshFuture.cancel(false);
        }
        try {
            configRefreshFuture = executors.scheduler().scheduleWithFixedDelay(() -> {
                try {
                    configManager.refresh(appContext, snapshot -> {
                        if (snapshot != null && snapshot.getConfig() != null) {
                            applyRemoteLogLevel(snapshot.getConfig().getGlobal().getLogLevel());
                        }
                    });
                } catch (Throwable error) {
                    diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.WARN,
                            "config_periodic_refresh_failed")
                            .message(error.getMessage())
                            .error(error)
                            .stage(AdStage.CONFIG)
                            .build());
                }
            }, config.getConfigRefreshIntervalMs(), config.getConfigRefreshIntervalMs(), TimeUnit.MILLISECONDS);
        } catch (Throwable error) {
            configRefreshFuture = null;
            diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.WARN,
                    "config_refresh_schedule_failed")
                    .message(error.getMessage())
                    .error(error)
                    .stage(AdStage.CONFIG)
                    .build());
        }
    }

    private void notifyInitSuccess(InitListener listener) {
        if (listener == null) {
            return;
        }
        dispatchOnMain(AdStage.INIT, listener::onSuccess);
    }

    private void notifyInitFailure(InitListener listener, AdError error) {
        if (listener == null) {
            return;
        }
        AdError safeError = SourceAnonymizer.forHost(error);
        dispatchOnMain(AdStage.INIT, () -> listener.onFailed(safeError));
    }

    private void applyRemoteLogLevel(LogLevel remoteLevel) {
        // Debug mode overrides the remote level; a missing remote level means INFO.
        LogLevel effective = remoteLevel == null ? LogLevel.INFO : remoteLevel;
        diagnostics.getLogger().setLevel(debugLoggingEnabled ? LogLevel.DEBUG : effective);
    }

    private AdSdkConfig runtimeConfigFrom(SdkInitRequest request) {
        PrivacyConfig privacy = request.isPrivacyAuthorized()
                ? new PrivacyConfig(true, false, false, ZxIdentityCoordinator.openIdProvider())
                : PrivacyConfig.disabled();
        // The public init API never runs in debug mode.
        return AdSdkConfig.builder(request.getAppKey(), "", request.getChannelId())
                .debug(false)
                .backendEndpoints(serverEndpoint(DEFAULT_CONFIG_ENDPOINT))
                .persistentReportQueueEnabled(request.isPersistentReportQueueEnabled())
                .privacyConfig(privacy)
                .build();
    }

    private void logConfiguredChannelsWithoutAdapter(ConfigSnapshot snapshot) {
        if (snapshot == null || snapshot.getConfig() == null) {
            return;
        }
        Set<String> missing = new TreeSet<>();
        for (SlotConfig slot : snapshot.getConfig().getSlots()) {
            if (slot == null) {
                continue;
            }
            for (AdSource source : slot.getSources()) {
                String channel = source == null ? null : source.getSource();
                if (isBlank(channel) || AdapterRegistry.get(channel) != null) {
                    continue;
                }
                missing.add(channel);
            }
        }
        for (String channel : missing) {
            diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.WARN, "adapter_not_installed")
                    .message("configured source has no installed adapter package")
                    .source(channel)
                    .stage(AdStage.INIT)
                    .build());
        }
    }

    private void logFacadeError(String traceId, String sessionId, String slotId, AdStage stage,
                                String stableKey, Throwable error) {
        diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.ERROR, stableKey)
                .message(error == null ? "" : error.getMessage())
                .error(error)
                .requestId(traceId)
                .sessionId(sessionId)
                .slotId(slotId)
                .stage(stage)
                .build());
    }

    static void destroyQuietly(AdapterAd result) {
        if (result != null) {
            try {
                result.destroy();
            } catch (Throwable ignored) {
                // Cleanup must not mask the original lifecycle failure.
            }
        }
    }

    private static void destroyQuietly(Ad ad) {
        if (ad != null) {
            try {
                ad.destroy();
            } catch (Throwable ignored) {
                // Cleanup must not mask the original lifecycle failure.
            }
        }
    }

    private AdLoadHandle loadAd(Activity activity, AdRequest request,
                                AdLoadListener<Ad> listener, boolean consumeCache) {
        return loadAd(activity, request, listener, consumeCache, true);
    }

    private AdLoadHandle loadAd(Activity activity, AdRequest request,
                                AdLoadListener<Ad> listener, boolean consumeCache, boolean resolveSlotConfig) {
        String requestId = request == null || isBlank(request.getTraceId())
                ? "req_" + UUID.randomUUID().toString().replace("-", "")
                : request.getTraceId().trim();
        String sessionId = "ses_" + UUID.randomUUID().toString().replace("-", "");
        CoreAdLoadHandle handle = new CoreAdLoadHandle(requestId, sessionId);
        if (listener == null) {
            handle.tryComplete();
            return handle;
        }
        if (getInitState() != SdkInitState.READY) {
            finishImmediateFailure(handle, listener, new AdError(20004,
                    "sdk is not ready: " + getInitState(), AdStage.INIT).withTrace(requestId, sessionId));
            return handle;
        }
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            finishImmediateFailure(handle, listener, new AdError(10001,
                    "a live Activity is required", AdStage.LOAD).withTrace(requestId, sessionId));
            return handle;
        }
        if (request == null || isBlank(request.getSlotId()) || request.getAdType() == null) {
            finishImmediateFailure(handle, listener, new AdError(10001,
                    "invalid ad request", AdStage.LOAD).withTrace(requestId, sessionId));
            return handle;
        }
        if (!appStateProvider.isForeground() && request.getAdType() != AdType.BANNER) {
            finishImmediateFailure(handle, listener, new AdError(20005,
                    "background load restricted for " + request.getAdType(), AdStage.LOAD)
                    .withTrace(requestId, sessionId));
            return handle;
        }
        lifecycle.moveTo(requestId, AdState.IDLE);
        Map<String, String> requestTrace = new HashMap<>();
        requestTrace.put("slotId", request.getSlotId());
        if (request.getLoadPriority() != null) {
            requestTrace.put("loadPriority", String.valueOf(request.getLoadPriority()));
        }
        trace(AdStage.LOAD, requestId, "load_called", requestTrace);
        activityLifecycleBinder.bind(activity, handle);
        handle.setCancellationAction(() -> {
            lifecycle.destroy(requestId);
            lifecycle.remove(requestId);
            resourceManager.cancel(requestId);
            activityLifecycleBinder.unbind(activity, handle);
            trace(AdStage.LOAD, requestId, "load_cancelled", Collections.singletonMap("code", String.valueOf(20009)));
        });
        long overallTimeoutMs = resolveOverallTimeout(request);
        if (overallTimeoutMs > 0L) {
            try {
                handle.setTimeoutFuture(executors.scheduler().schedule(
                        () -> onOverallLoadTimeout(activity, handle, listener, request.getSlotId(), overallTimeoutMs),
                        overallTimeoutMs, TimeUnit.MILLISECONDS));
            } catch (Throwable error) {
                finishLoadFailure(activity, handle, listener, new AdError(99999,
                        "failed to schedule ad load timeout", AdStage.LOAD, null, null,
                        error.getMessage(), requestId, sessionId, error), false);
                return handle;
            }
        }
        if (!resolveSlotConfig) {
            continueAdLoad(activity, request, listener, handle, consumeCache);
            return handle;
        }
        ConfigManager manager = configManager;
        if (manager == null) {
            finishLoadFailure(activity, handle, listener, new AdError(20004,
                    "sdk config manager is not ready", AdStage.CONFIG)
                    .withTrace(requestId, sessionId), false);
            return handle;
        }
        try {
            manager.loadSlotCacheFirst(activity, request.getSlotId(), snapshot -> {
                if (handle.isDone()) {
                    return;
                }
                if (snapshot != null && snapshot.getConfig() != null) {
                    applyRemoteLogLevel(snapshot.getConfig().getGlobal().getLogLevel());
                }
                trace(AdStage.CONFIG, requestId, "slot_config_resolved", Collections.singletonMap("slotId", request.getSlotId()));
                continueAdLoad(activity, request, listener, handle, consumeCache);
            });
        } catch (Throwable error) {
            finishLoadFailure(activity, handle, listener, new AdError(99999,
                    "failed to resolve slot config", AdStage.CONFIG, null, null, error.getMessage(), requestId, sessionId, error), false);
        }
        return handle;
    }

    private void continueAdLoad(Activity activity, AdRequest request, AdLoadListener<Ad> listener,
                                CoreAdLoadHandle handle, boolean consumeCache) {
        if (handle.isDone()) {
            return;
        }
        if (consumeCache) {
            Ad cached = adCacheManager.poll(new AdCacheKey(request.getSlotId(), request.getAdType()));
            if (cached != null) {
                try {
                    executors.main().execute(() -> finishCachedLoadSuccess(
                            activity, listener, handle, cached));
                } catch (Throwable error) {
                    destroyQuietly(cached);
                    finishLoadFailure(activity, handle, listener, new AdError(99999,
                            "failed to schedule cached ad delivery", AdStage.LOAD, null, null,
                            error.getMessage(), handle.getRequestId(), handle.getSessionId(), error), false);
                }
                return;
            }
        }
        try {
            executors.cpu().execute(() -> doLoad(activity, request, listener, handle));
        } catch (Throwable error) {
            finishLoadFailure(activity, handle, listener, new AdError(99999,
                    "failed to schedule ad load", AdStage.LOAD, null, null,
                    error.getMessage(), handle.getRequestId(), handle.getSessionId(), error), false);
        }
    }

    private void finishCachedLoadSuccess(Activity activity, AdLoadListener<Ad> listener,
                                         CoreAdLoadHandle handle, Ad cached) {
        if (!handle.tryComplete()) {
            destroyQuietly(cached);
            return;
        }
        lifecycle.remove(handle.getRequestId());
        if (!activityLifecycleBinder.replace(activity, handle, cached)) {
            destroyQuietly(cached);
            notifyOwnershipFailureIfActivityAlive(activity, handle, listener,
                    "cached ad ownership transfer failed");
            return;
        }
        trace(AdStage.LOAD, handle.getRequestId(), "cache_hit", null);
        dispatcher.loadSuccess(listener, cached);
    }

    private void finishImmediateFailure(CoreAdLoadHandle handle, AdLoadListener<Ad> listener, AdError error) {
        if (!handle.tryComplete()) {
            return;
        }
        AdError concrete = error == null ? new AdError(99999, "ad load failed", AdStage.LOAD)
                .withTrace(handle.getRequestId(), handle.getSessionId()) : error;
        dispatcher.loadFailure(listener, concrete);
    }

    final void finishLoadSuccess(Activity activity, AdRequest request, AdLoadListener<Ad> listener,
                                 CoreAdLoadHandle handle, AdapterAd result) {
        AdSource source = null;
        AdType adType = null;
        try {
            source = result == null ? null : result.getSource();
            adType = result == null ? null : result.getAdType();
        } catch (Throwable error) {
            destroyQuietly(result);
            finishLoadFailure(activity, handle, listener, new AdError(99999,
                    "adapter returned invalid ad metadata", AdStage.LOAD, null, null,
                    error.getMessage(), handle.getRequestId(), handle.getSessionId(), error), false);
            return;
        }
        if (result == null || source == null || adType != request.getAdType()) {
            destroyQuietly(result);
            finishLoadFailure(activity, handle, listener,
                    new AdError(99999,
                            "adapter returned incomplete or mismatched ad metadata", AdStage.LOAD)
                            .withTrace(handle.getRequestId(), handle.getSessionId()), false);
            return;
        }
        if (!handle.tryComplete()) {
            destroyQuietly(result);
            return;
        }
        if (!lifecycle.moveTo(handle.getRequestId(), AdState.LOADED)) {
            destroyQuietly(result);
            activityLifecycleBinder.unbind(activity, handle);
            lifecycle.remove(handle.getRequestId());
            dispatcher.loadFailure(listener, new AdError(20004,
                    "invalid lifecycle transition to LOADED", AdStage.LOAD)
                    .withTrace(handle.getRequestId(), handle.getSessionId()));
            return;
        }
        UnifiedAd ad;
        try {
            PrivacySnapshot privacy = privacyCollector.collect(
                    appContext,
                    sdkConfig.getPrivacyConfig(),
                    configManager.snapshot().getConfig().getGlobal().isPrivacyCollectEnabled());
            DeviceInfo deviceInfo = deviceInfoCollector.collect(appContext, request);
            String reportAdId = result == null ? "" : result.getAdId();
            AdReportContext reportContext = new AdReportContext(sdkConfig.getChannelId(),
                    request.getSlotId(), request.getAdType(), source, reportAdId,
                    handle.getRequestId(), handle.getSessionId(), SDK_VERSION,
                    deviceInfo, privacy, request.getExtra());
            // The bid price in fen is only passed on for bidding loads.
            long bidPriceFen = handle.isBidding() ? bidPriceFen(result) : -1L;
            ad = new UnifiedAd(handle.getRequestId(), handle.getSessionId(), request.getSlotId(),
                    request.getAdType(), source, result, lifecycle, dispatcher, diagnostics,
                    activityLifecycleBinder, executors, activity, eventReporter, reportContext, bidPriceFen);
        } catch (Throwable error) {
            destroyQuietly(result);
            // Construction failed before ownership could transfer.
            notifyCompletedLoadFailure(activity, handle, listener,
                    new AdError(99999, "failed to prepare loaded ad",
                            AdStage.LOAD, null, null, error.getMessage(),
                            handle.getRequestId(), handle.getSessionId(), error));
            return;
        }
        if (!activityLifecycleBinder.replace(activity, handle, ad)) {
            ad.destroy();
            notifyOwnershipFailureIfActivityAlive(activity, handle, listener,
                    "loaded ad ownership transfer failed");
            return;
        }
        dispatcher.loadSuccess(listener, ad);
    }

    private void notifyCompletedLoadFailure(Activity activity, CoreAdLoadHandle handle,
                                            AdLoadListener<Ad> listener, AdError error) {
        lifecycle.moveTo(handle.getRequestId(), AdState.FAILED);
        resourceManager.cancel(handle.getRequestId());
        activityLifecycleBinder.unbind(activity, handle);
        lifecycle.remove(handle.getRequestId());
        AdError concrete = error == null
                ? new AdError(99999, "ad load failed",
                AdStage.LOAD).withTrace(handle.getRequestId(), handle.getSessionId())
                : error.withTrace(handle.getRequestId(), handle.getSessionId());
        dispatcher.loadFailure(listener, concrete);
    }

    private void notifyOwnershipFailureIfActivityAlive(Activity activity, CoreAdLoadHandle handle,
                                                       AdLoadListener<Ad> listener,
                                                       String message) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        notifyCompletedLoadFailure(activity, handle, listener,
                new AdError(20004, message, AdStage.LOAD));
    }

    final void finishLoadFailure(Activity activity, CoreAdLoadHandle handle, AdLoadListener<Ad> listener,
                                 AdError error, boolean adapterFacing) {
        if (!handle.tryComplete()) {
            return;
        }
        completeLoadFailure(activity, handle, listener, error, adapterFacing);
    }

    private void completeLoadFailure(Activity activity, CoreAdLoadHandle handle,
                                     AdLoadListener<Ad> listener, AdError error, boolean adapterFacing) {
        if (adapterFacing) {
            handle.cancelDelegate();
        }
        AdError concrete = error == null ? new AdError(99999, "ad load failed", AdStage.LOAD)
                .withTrace(handle.getRequestId(), handle.getSessionId()) : error.withTrace(handle.getRequestId(), handle.getSessionId());
        lifecycle.moveTo(handle.getRequestId(), AdState.FAILED);
        resourceManager.cancel(handle.getRequestId());
        activityLifecycleBinder.unbind(activity, handle);
        lifecycle.remove(handle.getRequestId());
        dispatcher.loadFailure(listener, concrete);
    }

    private void onOverallLoadTimeout(Activity activity, CoreAdLoadHandle handle, AdLoadListener<Ad> listener,
                                      String slotId, long timeoutMs) {
        AdError timeout = new AdError(20008,
                "overall ad load timeout after " + timeoutMs + "ms", AdStage.LOAD)
                .withTrace(handle.getRequestId(), handle.getSessionId());
        if (!handle.tryComplete()) {
            return;
        }
        diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.WARN, "ad_load_overall_timeout")
                .message("overall timeout cancels the full load; remaining sources will not be attempted"
                        + " | timeoutMs=" + timeoutMs)
                .requestId(handle.getRequestId())
                .sessionId(handle.getSessionId())
                .slotId(slotId)
                .stage(AdStage.LOAD)
                .durationMs(timeoutMs)
                .build());
        trace(AdStage.LOAD, handle.getRequestId(), "ad_load_overall_timeout",
                Collections.singletonMap("timeoutMs", String.valueOf(timeoutMs)));
        completeLoadFailure(activity, handle, listener, timeout, true);
    }

    private long resolveOverallTimeout(AdRequest request) {
        Long requestTimeoutMs = request.getOverallTimeoutMs();
        if (requestTimeoutMs != null) {
            return requestTimeoutMs >= 0L ? requestTimeoutMs : 3_000L;
        }
        long globalTimeoutMs = configManager.snapshot().getConfig()
                .getGlobal().getDefaultLoadTimeoutMs();
        return globalTimeoutMs >= 0L ? globalTimeoutMs : 3_000L;
    }

    private static long bidPriceFen(AdapterAd result) {
        if (result == null) {
            return -1L;
        }
        try {
            long microCpm = result.getBidPriceMicros();
            return microCpm <= 0L ? -1L : Math.round(microCpm / 10_000D);
        } catch (Throwable ignored) {
            // An adapter that fails to report its price is treated as having no price.
            return -1L;
        }
    }

    private void doLoad(Activity activity, AdRequest request, AdLoadListener<Ad> listener,
                        CoreAdLoadHandle handle) {
        if (handle.isDone()) {
            return;
        }
        PrivacySnapshot privacy;
        SlotConfig slot;
        try {
            privacy = privacyCollector.collect(
                    appContext,
                    sdkConfig.getPrivacyConfig(),
                    configManager.snapshot().getConfig().getGlobal().isPrivacyCollectEnabled());
            if (handle.isDone()) {
                return;
            }
            slot = configManager.resolveSlot(
                    request.getSlotId(),
                    request.getAdType(),
                    privacy.getDeviceIdMd5());
        } catch (ConfigException error) {
            finishLoadFailure(activity, handle, listener, new AdError(error.getSdkCode(), error.getMessage(),
                    AdStage.CONFIG, null, null, null, handle.getRequestId(), handle.getSessionId(), error), false);
            return;
        } catch (Throwable error) {
            finishLoadFailure(activity, handle, listener, new AdError(99999,
                    "failed to prepare ad request", AdStage.LOAD, null, null, error.getMessage(),
                    handle.getRequestId(), handle.getSessionId(), error), false);
            return;
        }
        if (handle.isDone()) {
            return;
        }
        if (!lifecycle.moveTo(handle.getRequestId(), AdState.CONFIG_RESOLVED)) {
            finishLoadFailure(activity, handle, listener, new AdError(20004,
                    "invalid lifecycle transition after configuration", AdStage.CONFIG)
                    .withTrace(handle.getRequestId(), handle.getSessionId()), false);
            return;
        }
        trace(AdStage.CONFIG, handle.getRequestId(), "slot_policy_resolved",
                Collections.singletonMap("sourceCount", String.valueOf(slot.getSources().size())));
        DeviceInfo deviceInfo = deviceInfoCollector.collect(appContext, request);
        AdContext context = new AdContext(
                appContext,
                handle.getRequestId(),
                handle.getSessionId(),
                sdkConfig.getChannelId(),
                SDK_VERSION,
                privacy,
                slot,
                request,
                deviceInfo);
        diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.INFO, "ad_mediation_config_resolved")
                .message("resolved ad slot policy")
                .requestId(handle.getRequestId())
                .sessionId(handle.getSessionId())
                .slotId(slot.getSlotId())
                .stage(AdStage.CONFIG)
                .build());
        startMediationLoad(activity, request, listener, handle, context);
    }

    private void startMediationLoad(Activity activity, AdRequest request, AdLoadListener<Ad> listener,
                                    CoreAdLoadHandle handle, AdContext context) {
        if (handle.isDone()) {
            return;
        }
        SlotConfig slot = context.getSlotConfig();
        if (!lifecycle.moveTo(handle.getRequestId(), AdState.LOADING)) {
            finishLoadFailure(activity, handle, listener, new AdError(20004,
                    "invalid lifecycle transition before loading", AdStage.LOAD)
                    .withTrace(handle.getRequestId(), handle.getSessionId()), false);
            return;
        }
        try {
            EngineListener engineListener = new EngineListener() {
                @Override
                public void onAdLoaded(AdapterAd result) {
                    finishLoadSuccess(activity, request, listener, handle, result);
                }

                @Override
                public void onAdLoadFailed(AdError error) {
                    finishLoadFailure(activity, handle, listener, error, handle.getDelegate() != null);
                }
            };
            boolean biddingRule = "bidding".equalsIgnoreCase(slot.getRuleType());
            handle.setBidding(biddingRule);
            diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.INFO, "ad_mediation_load_start")
                    .message(biddingRule ? "use bidding engine" : "use waterfall engine")
                    .requestId(handle.getRequestId())
                    .sessionId(handle.getSessionId())
                    .slotId(slot.getSlotId())
                    .stage(AdStage.LOAD)
                    .build());
            AdapterLoadHandle delegate;
            if (biddingRule) {
                delegate = biddingEngine.load(context, engineListener);
            } else {
                delegate = waterfallEngine.load(context, engineListener);
            }
            handle.setDelegate(delegate);
        } catch (Throwable error) {
            finishLoadFailure(activity, handle, listener, new AdError(99999,
                    "failed to start waterfall request", AdStage.LOAD, null, null,
                    error.getMessage(), handle.getRequestId(), handle.getSessionId(), error), false);
        }
    }

    public ConfigManager configManager() {
        return configManager;
    }

    public Diagnostics diagnostics() {
        return diagnostics;
    }

    public AdCacheManager adCacheManager() {
        return adCacheManager;
    }

    public ResourceManager resourceManager() {
        return resourceManager;
    }

    public ActivityLifecycleBinder activityLifecycleBinder() {
        return activityLifecycleBinder;
    }

    public static final class CorePreRenderHandle implements AdPreRenderHandle {
        private final String traceId;
        private final Ad ad;
        private final boolean releaseAdOnDestroy;
        private final AtomicBoolean done = new AtomicBoolean();
        private final AtomicBoolean destroyed = new AtomicBoolean();

        public CorePreRenderHandle(String traceId, Ad ad, boolean releaseAdOnDestroy) {
            this.traceId = traceId;
            this.ad = ad;
            this.releaseAdOnDestroy = releaseAdOnDestroy;
        }

        @Override
        public String getTraceId() {
            return traceId;
        }

        @Override
        public boolean isDone() {
            return done.get();
        }

        @Override
        public boolean isDestroyed() {
            return destroyed.get();
        }

        @Override
        public void destroy() {
            if (destroyed.compareAndSet(false, true)) {
                done.set(true);
                if (releaseAdOnDestroy && ad != null) {
                    ad.destroy();
                }
            }
        }

        public void markDone() {
            done.set(true);
        }
    }
}
