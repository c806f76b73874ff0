/*
 * Wraps one adapter-provided ad for the host and exposes its metadata, view, creative and video
 * controller. show hops to the main executor, checks the Activity and the lifecycle state, moves
 * the weak Activity binding, and hands the adapter a callback. That callback re-posts each event
 * to the main executor and fans it out to the SDK reporter, the adapter and the host listener,
 * with atomic flags making the show, exposure, reward and terminal steps happen once. Close, show
 * error and destroy each set the terminal flag, after which later callbacks and host events are
 * dropped.
 */
package com.ixlabex.trustads.sdk.core;

import android.app.Activity;
import android.view.View;

import com.ixlabex.trustads.sdk.adapter.api.AdRenderPolicy;
import com.ixlabex.trustads.sdk.adapter.api.AdapterAd;
import com.ixlabex.trustads.sdk.adapter.api.AdapterCreativeAd;
import com.ixlabex.trustads.sdk.adapter.api.AdapterShowCallback;
import com.ixlabex.trustads.sdk.adapter.api.AdapterViewAd;
import com.ixlabex.trustads.sdk.api.AdCreative;
import com.ixlabex.trustads.sdk.api.AdError;
import com.ixlabex.trustads.sdk.api.AdEvent;
import com.ixlabex.trustads.sdk.api.AdEventType;
import com.ixlabex.trustads.sdk.api.AdShowListener;
import com.ixlabex.trustads.sdk.api.AdSource;
import com.ixlabex.trustads.sdk.api.AdStage;
import com.ixlabex.trustads.sdk.api.AdType;
import com.ixlabex.trustads.sdk.api.CreativeAd;
import com.ixlabex.trustads.sdk.api.LogLevel;
import com.ixlabex.trustads.sdk.api.RewardInfo;
import com.ixlabex.trustads.sdk.api.SourceAnonymizer;
import com.ixlabex.trustads.sdk.api.VideoController;
import com.ixlabex.trustads.sdk.core.lifecycle.ActivityLifecycleBinder;
import com.ixlabex.trustads.sdk.diagnostics.Diagnostics;
import com.ixlabex.trustads.sdk.diagnostics.LogEvent;
import com.ixlabex.trustads.sdk.reporting.AdReportContext;
import com.ixlabex.trustads.sdk.reporting.EventReporter;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** Thread-safe wrapper around an adapter-owned native ad object. */
public final class UnifiedAd implements CreativeAd {

  /**
   * Key under which the lifecycle manager tracks this ad; also tags every trace and log entry.
   */
  final String requestId;
  private final String sessionId;
  private final String slotId;
  private final AdType adType;
  private final AdSource source;
  private final AdapterAd adapterAd;
  /**
   * Normalized in the constructor so that any non-positive price reads as -1.
   */
  private final long bidPriceFen;
  final AdLifecycleManager lifecycle;
  final CallbackDispatcher dispatcher;
  private final Diagnostics diagnostics;
  private final ActivityLifecycleBinder lifecycleBinder;
  private final SdkExecutors executors;
  private final EventReporter eventReporter;
  private final AdReportContext reportContext;

  /** Exactly-once gates. */
  private final AtomicBoolean shown = new AtomicBoolean(false);
  /**
   * Set by the first accepted onExpose, so the impression is reported at most once.
   */
  final AtomicBoolean exposed = new AtomicBoolean(false);
  final AtomicBoolean rewarded = new AtomicBoolean(false);
  /**
   * Set by close or show error through compareAndSet, so the first of those two wins, and set
   * unconditionally by destroy; every callback and host event checks it first.
   */
  final AtomicBoolean terminal = new AtomicBoolean(false);
  final AtomicBoolean destroyed = new AtomicBoolean(false);
  /**
   * Weak, so a bound Activity is not kept alive by the ad; swapped atomically by showOnMain and
   * emptied by unbindActivity.
   */
  private final AtomicReference<WeakReference<Activity>> activityRef = new AtomicReference<>();
  /**
   * Deduplication flags for markReportableEvent: one each for click and open, and separate start
   * and end flags for download and install.
   */
  private final AtomicBoolean clickReported = new AtomicBoolean(false);
  private final AtomicBoolean downloadStartReported = new AtomicBoolean(false);
  private final AtomicBoolean downloadEndReported = new AtomicBoolean(false);
  private final AtomicBoolean installStartReported = new AtomicBoolean(false);
  private final AtomicBoolean installEndReported = new AtomicBoolean(false);
  private final AtomicBoolean openReported = new AtomicBoolean(false);

  public UnifiedAd(String requestId, String sessionId, String slotId, AdType adType,
      AdSource source, AdapterAd adapterAd, AdLifecycleManager lifecycle,
      CallbackDispatcher dispatcher, Diagnostics diagnostics,
      ActivityLifecycleBinder lifecycleBinder, SdkExecutors executors, Activity activity) {
    // No reporter and a null report context, so reportToSdk sends nothing; the price becomes -1.
    this(requestId, sessionId, slotId, adType, source, adapterAd, lifecycle, dispatcher,
        diagnostics, lifecycleBinder, executors, activity, EventReporter.NO_OP, null, -1L);
  }

  public UnifiedAd(String requestId, String sessionId, String slotId, AdType adType,
      AdSource source, AdapterAd adapterAd, AdLifecycleManager lifecycle,
      CallbackDispatcher dispatcher, Diagnostics diagnostics,
      ActivityLifecycleBinder lifecycleBinder, SdkExecutors executors, Activity activity,
      EventReporter eventReporter, AdReportContext reportContext) {
    // Same as the full constructor but with no bid price, which is stored as -1.
    this(requestId, sessionId, slotId, adType, source, adapterAd, lifecycle, dispatcher,
        diagnostics, lifecycleBinder, executors, activity, eventReporter, reportContext, -1L);
  }

  public UnifiedAd(String requestId, String sessionId, String slotId, AdType adType,
      AdSource source, AdapterAd adapterAd, AdLifecycleManager lifecycle,
      CallbackDispatcher dispatcher, Diagnostics diagnostics,
      ActivityLifecycleBinder lifecycleBinder, SdkExecutors executors, Activity activity,
      EventReporter eventReporter, AdReportContext reportContext, long bidPriceFen) {
    this.requestId = requestId;
    this.sessionId = sessionId;
    this.slotId = slotId;
    this.adType = adType;
    this.source = source;
    this.adapterAd = adapterAd;
    // For example, 0 or -5 both become -1, while 1200 is kept as is.
    this.bidPriceFen = bidPriceFen > 0L ? bidPriceFen : -1L;
    this.lifecycle = lifecycle;
    this.dispatcher = dispatcher;
    this.diagnostics = diagnostics;
    this.lifecycleBinder = lifecycleBinder;
    this.executors = executors;
    // A null reporter is replaced with NO_OP so later reports need no null check on it.
    this.eventReporter = eventReporter == null ? EventReporter.NO_OP : eventReporter;
    this.reportContext = reportContext;
    // An Activity given at creation is only remembered weakly; it is not bound to the lifecycle
    // binder until show.
    if (activity != null) {
      activityRef.set(new WeakReference<Activity>(activity));
    }
  }

  @Override
  public String getSessionId() {
    return sessionId;
  }

  @Override
  public String getRequestId() {
    return requestId;
  }

  @Override
  public String getSlotId() {
    return slotId;
  }

  @Override
  public AdType getAdType() {
    return adType;
  }

  @Override
  public AdSource getSource() {
    // Hosts get the source through SourceAnonymizer, while internal logs below use the raw
    // source.getSource().
    return SourceAnonymizer.forHost(source);
  }

  @Override
  public long getBidPriceFen() {
    return bidPriceFen;
  }

  /**
   * The adapter's creative metadata, or {@code null} when the adapter exposes no creative.
   */
  @Override
  public AdCreative getCreative() {
    return adapterAd instanceof AdapterCreativeAd
        ? ((AdapterCreativeAd) adapterAd).getCreative()
        : null;
  }

  /**
   * The adapter's host-renderable view; {@code null} for fullscreen-only ad types and for
   * adapters that provide no view.
   */
  @Override
  public View getView() {
    // Fullscreen-only ad types have no host view, even if the adapter hands one back.
    if (AdRenderPolicy.isFullscreenOnly(adType)) {
      return null;
    }
    return adapterAd instanceof AdapterViewAd
        ? ((AdapterViewAd) adapterAd).getView()
        : null;
  }

  /** The adapter's controller, or NONE when the adapter exposes no creative. */
  @Override
  public VideoController getVideoController() {
    return adapterAd instanceof AdapterCreativeAd
        ? ((AdapterCreativeAd) adapterAd).getVideoController()
        : VideoController.NONE;
  }

  /**
   * Routes an on-creative tap into the adapter. Ignored for an adapter that has no
   * creative surface.
   */
  @Override
  public void performClick() {
    if (adapterAd instanceof AdapterCreativeAd) {
      ((AdapterCreativeAd) adapterAd).performClick();
    }
  }

  @Override
  public void show(Activity activity, AdShowListener listener) {
    // A null listener makes show a silent no-op, since there would be nobody to tell about
    // failure.
    if (listener == null) return;
    // All show work, including the state checks, runs on the main executor.
    executeOnMain(() -> showOnMain(activity, listener));
  }

  /**
   * Reports a host-side event; ignored once the ad is destroyed or terminal. The
   * deduplication in reportEventInternal applies.
   */
  public void reportFacadeEvent(AdEvent event) {
    if (event == null || destroyed.get() || terminal.get()) return;
    reportEventInternal(event);
  }

  /** No-op once {@link #destroy()} has run, so a stale host reference is safe. */
  @Override
  public void destroy() {
    // compareAndSet makes repeated destroy calls no-ops; terminal is set before posting so
    // callbacks already queued on main bail out.
    if (!destroyed.compareAndSet(false, true)) return;
    terminal.set(true);
    executeOnMain(this::destroyOnMain);
  }

  /**
   * Destroys the adapter, removes manager-held state and drops the Activity binding.
   */
  private void destroyOnMain() {
    // The adapter is torn down first, then the manager's state for requestId is destroyed and
    // removed, and only then is the Activity released.
    destroyAdapter(AdStage.DESTROY, "adapter_destroy_failed");
    lifecycle.destroy(requestId);
    lifecycle.remove(requestId);
    unbindActivity();
    diagnostics.getTraceRecorder().event(requestId, "ad_destroyed");
  }

  private void showOnMain(Activity activity, AdShowListener listener) {
    // A missing, finishing or destroyed Activity fails with code 10001 before any state change.
    if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
      dispatcher.showFailure(listener, requestId, new AdError(10001,
          "a live Activity is required", AdStage.SHOW).withTrace(requestId, sessionId));
      return;
    }
    // Destroyed or terminal ads are never shown.
    if (destroyed.get() || terminal.get() || !lifecycle.moveTo(requestId, AdState.SHOWING)) {
      dispatcher.showFailure(listener, requestId, new AdError(20004,
          "ad cannot be shown from state " + lifecycle.currentState(requestId), AdStage.SHOW)
          .withTrace(requestId, sessionId));
      return;
    }
    WeakReference<Activity> newActivityRef = new WeakReference<>(activity);
    WeakReference<Activity> oldActivityRef = activityRef.getAndSet(newActivityRef);
    Activity oldActivity = oldActivityRef == null ? null : oldActivityRef.get();
    // The old Activity is unbound only when it is still alive and differs from the new one;
    // re-showing on the same Activity just binds again.
    if (oldActivity != null && oldActivity != activity) {
      lifecycleBinder.unbind(oldActivity, this);
    }
    if (oldActivityRef != null) {
      oldActivityRef.clear();
    }
    lifecycleBinder.bind(activity, this);
    diagnostics.getTraceRecorder().event(requestId, "adapter_show_start",
        Collections.singletonMap("source", source.getSource()));
    // Adapters may call back on any thread; each method re-posts to main and checks the destroyed
    // and terminal flags there.
    AdapterShowCallback adapterCallback = new AdapterShowCallback() {
      @Override public void onShow() {
        executeOnMain(() -> {
          if (destroyed.get() || terminal.get()) return; // nothing engages once destroyed
          dispatchShowOnce(listener);
        });
      }
      @Override public void onExpose() {
        executeOnMain(() -> {
          // The exposed flag ensures one impression even if the adapter reports exposure
          // repeatedly.
          if (destroyed.get() || terminal.get() || !exposed.compareAndSet(false, true)) return;
          // Exposure implies the ad was shown, even without a prior onShow.
          dispatchShowOnce(listener);
          // The impression goes to the SDK and the adapter, and expose to the listener, only when
          // the manager accepts EXPOSED.
          if (lifecycle.moveTo(requestId, AdState.EXPOSED)) {
            report(AdEventType.IMPRESSION);
            reportToAdapter(AdEventType.IMPRESSION);
            dispatcher.expose(listener, requestId);
          }
        });
      }
      @Override public void onClick() {
        executeOnMain(() -> {
          if (destroyed.get() || terminal.get()) return;
          dispatchShowOnce(listener);
          if (lifecycle.moveTo(requestId, AdState.CLICKED)) {
            // Going through reportEventInternal applies click deduplication, so repeated clicks
            // report CLICK once while dispatcher.click fires on every accepted CLICKED move.
            reportEventInternal(AdEvent.builder(AdEventType.CLICK).build());
            dispatcher.click(listener, requestId);
          }
        });
      }
      @Override public void onVideoPlay() {
        executeOnMain(() -> {
          if (destroyed.get() || terminal.get()) return;
          // Video events are not deduplicated: each adapter call reaches the SDK reporter, the
          // adapter and the listener.
          report(AdEventType.VIDEO_PLAY);
          reportToAdapter(AdEventType.VIDEO_PLAY);
          dispatcher.videoPlay(listener, requestId);
        });
      }
      @Override public void onVideoComplete() {
        executeOnMain(() -> {
          if (destroyed.get() || terminal.get()) return;
          report(AdEventType.VIDEO_COMPLETE);
          reportToAdapter(AdEventType.VIDEO_COMPLETE);
          dispatcher.videoComplete(listener, requestId);
        });
      }
      @Override public void onVideoClose() {
        executeOnMain(() -> {
          if (destroyed.get() || terminal.get()) return;
          report(AdEventType.VIDEO_CLOSE);
          reportToAdapter(AdEventType.VIDEO_CLOSE);
          dispatcher.videoClose(listener, requestId);
        });
      }
      @Override public void onReward(RewardInfo rewardInfo) {
        executeOnMain(() -> {
          if (destroyed.get() || terminal.get()) return;
          // The reward is dispatched at most once.
          if (rewarded.compareAndSet(false, true)) {
            dispatcher.reward(listener, requestId, rewardInfo);
          }
        });
      }
      @Override public void onClose() {
        executeOnMain(() -> {
          // Taking terminal here means a later onError is ignored, and vice versa.
          if (destroyed.get() || !terminal.compareAndSet(false, true)) return;
          // Delivers the show callback if it never fired before the close.
          dispatchShowOnce(listener);
          // CLOSE is reported to the SDK and the adapter even if the manager rejects CLOSED; only
          // the listener's close depends on that move.
          report(AdEventType.CLOSE);
          reportToAdapter(AdEventType.CLOSE);
          if (lifecycle.moveTo(requestId, AdState.CLOSED)) {
            dispatcher.close(listener, requestId);
          }
          unbindActivity();
        });
      }
      @Override public void onError(AdError error) {
        executeOnMain(() -> handleShowError(listener, error));
      }
    };
    try {
      // A synchronous throw from the adapter is routed through onError, so it is handled on main
      // like any adapter show error, with code 99999.
      adapterAd.show(activity, adapterCallback);
    } catch (Throwable throwable) {
      adapterCallback.onError(new AdError(99999,
          "adapter show threw an exception: " + summarizeThrowable(throwable),
          AdStage.SHOW, source.getSource(), null, throwable.getMessage(), requestId, sessionId,
          throwable));
    }
  }

  /**
   * The exception's class name plus its trimmed message, if any, for error text.
   */
  private static String summarizeThrowable(Throwable throwable) {
    // For example, IllegalStateException with message "  bad " gives "IllegalStateException: bad";
    // anonymous classes have an empty simple name, so the full class name is used instead.
    if (throwable == null) {
      return "unknown";
    }
    String className = throwable.getClass().getSimpleName();
    if (className.isEmpty()) {
      className = throwable.getClass().getName();
    }
    String message = throwable.getMessage();
    if (message == null || message.trim().isEmpty()) {
      return className;
    }
    return className + ": " + message.trim();
  }

  final void dispatchShowOnce(AdShowListener listener) {
    // onShow, onExpose, onClick and onClose all call this, so whichever fires first delivers the
    // single show callback.
    if (shown.compareAndSet(false, true)) {
      dispatcher.show(listener, requestId);
    }
  }

  final void handleShowError(AdShowListener listener, AdError error) {
    // Only the first of close or error wins the terminal flag; a null error becomes a 99999 error.
    if (destroyed.get() || !terminal.compareAndSet(false, true)) return;
    AdError safeError = error == null
        ? new AdError(99999, "adapter returned null show error", AdStage.SHOW)
        : error;
    // The result of the FAILED move is ignored; the adapter is destroyed and the listener notified
    // regardless.
    lifecycle.moveTo(requestId, AdState.FAILED);
    diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.ERROR, "adapter_show_failed")
        .message(safeError.getMessage()).requestId(requestId).sessionId(sessionId)
        .slotId(slotId).source(source.getSource()).stage(AdStage.SHOW).build());
    destroyAdapterAfterShowFailure();
    dispatcher.showFailure(listener, requestId,
        safeError.withTrace(requestId, sessionId));
    unbindActivity();
  }

  private void destroyAdapterAfterShowFailure() {
    destroyAdapter(AdStage.SHOW, "adapter_destroy_after_show_failure");
  }

  /** Shared adapter-destruction guard for the show-failure and destroy() paths. */
  private void destroyAdapter(AdStage stage, String reasonCode) {
    // Destroy failures are logged at WARN with the given reason code and stage and never rethrown.
    if (adapterAd == null) return;
    try {
      adapterAd.destroy();
    } catch (Throwable destroyThrowable) {
      diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.WARN, reasonCode)
          .message(destroyThrowable.getMessage()).error(destroyThrowable).requestId(requestId).sessionId(sessionId)
          .slotId(slotId).source(source == null ? null : source.getSource()).stage(stage)
          .build());
    }
  }

  /** Runs the callback at most once; if Main-looper submission fails, the caller thread
   *  is the fallback executor. */
  final void executeOnMain(Runnable command) {
    // The ran flag keeps the command from running twice if execute throws after the executor had
    // already accepted the task.
    AtomicBoolean ran = new AtomicBoolean(false);
    Runnable onceRunnable = () -> {
      if (ran.compareAndSet(false, true)) {
        command.run();
      }
    };
    try {
      executors.main().execute(onceRunnable);
    } catch (Throwable mainRejected) {
      // Main executor rejected the task: run it on the caller thread instead.
      onceRunnable.run();
    }
  }

  final void reportEventInternal(AdEvent event) {
    if (event == null || destroyed.get() || terminal.get()) return;
    // Deduplicated events reach neither the SDK reporter nor the adapter.
    if (!markReportableEvent(event)) return;
    reportToSdk(event);
    try {
      if (adapterAd != null) adapterAd.reportEvent(event);
    } catch (Throwable reportThrowable) {
      diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.WARN, "adapter_report_event_failed")
          .message(reportThrowable.getMessage()).error(reportThrowable).requestId(requestId).sessionId(sessionId)
          .slotId(slotId).source(source == null ? null : source.getSource()).stage(AdStage.REPORT)
          .build());
    }
  }

  /**
   * Deduplicates mapped report events before every side effect.
   */
  private boolean markReportableEvent(AdEvent event) {
    // A missing type is never reported; click and open pass once; download and install pass once
    // per phase; all other types always pass.
    AdEventType type = event == null ? null : event.getType();
    if (type == null) return false;
    switch (type) {
      case CLICK:
        return clickReported.compareAndSet(false, true);
      case OPEN:
        return openReported.compareAndSet(false, true);
      case DOWNLOAD:
        return phaseReported(event, downloadStartReported, downloadEndReported);
      case INSTALL:
        return phaseReported(event, installStartReported, installEndReported);
      default:
        return true;
    }
  }

  private boolean phaseReported(AdEvent event, AtomicBoolean start, AtomicBoolean end) {
    // The phase comes from the "phase" extra, falling back to "fuyaoEvent", trimmed and
    // lowercased.
    String phase = event == null || event.getExtra() == null ? "" : String.valueOf(event.getExtra().get("phase") == null ? "" : event.getExtra().get("phase")).trim().toLowerCase(Locale.ROOT);
    if (phase.isEmpty() && event != null && event.getExtra() != null) {
      phase = String.valueOf(event.getExtra().get("fuyaoEvent") == null ? "" : event.getExtra().get("fuyaoEvent")).trim().toLowerCase(Locale.ROOT);
    }
    // For example, "DOWNLOAD_END" becomes "download_end" and uses the end flag, and "begin" uses
    // the start flag; any other or empty phase counts as a start, so "progress" after "start" is
    // dropped.
    boolean ending = "end".equals(phase) || "complete".equals(phase) || "completed".equals(phase)
        || phase.endsWith("_end") || phase.endsWith("_complete");
    boolean starting = "start".equals(phase) || "begin".equals(phase) || "began".equals(phase) || phase.endsWith("_start");
    if (!ending && !starting) return start.compareAndSet(false, true);
    return (ending ? end : start).compareAndSet(false, true);
  }

  private void reportToSdk(AdEvent event) {
    // Without a report context nothing is sent to the SDK reporter; reporter exceptions are
    // logged, not thrown.
    if (reportContext == null || event == null) return;
    try {
      eventReporter.report(reportContext, event);
    } catch (Throwable throwable) {
      diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.WARN, "sdk_report_event_failed")
          .message(throwable.getMessage()).error(throwable).requestId(requestId).sessionId(sessionId)
          .slotId(slotId).source(source == null ? null : source.getSource()).stage(AdStage.REPORT)
          .build());
    }
  }

  /**
   * Bypasses the deduplication and the terminal gate of reportEventInternal, which is why onClose
   * can still report CLOSE after taking the terminal flag.
   */
  final void reportToAdapter(AdEventType type) {
    if (adapterAd == null) return;
    try {
      adapterAd.reportEvent(AdEvent.builder(type).build());
    } catch (Throwable reportThrowable) {
      diagnostics.getLogger().log(new LogEvent.Builder(LogLevel.WARN, "adapter_event_failed")
          .message(reportThrowable.getMessage()).error(reportThrowable).requestId(requestId).sessionId(sessionId)
          .slotId(slotId).source(source.getSource()).stage(AdStage.REPORT)
          .build());
    }
  }

  final void report(AdEventType type) {
    // Like reportToAdapter, this skips deduplication; callers check the destroyed and terminal
    // flags themselves.
    reportToSdk(AdEvent.builder(type).build());
  }

  final void unbindActivity() {
    // getAndSet(null) means only one of several concurrent calls sees the old reference; an
    // Activity already collected needs no unbind.
    WeakReference<Activity> oldActivityRef = activityRef.getAndSet(null);
    Activity activity = oldActivityRef == null ? null : oldActivityRef.get();
    if (activity != null) {
      lifecycleBinder.unbind(activity, this);
    }
    if (oldActivityRef != null) {
      oldActivityRef.clear();
    }
  }

}
