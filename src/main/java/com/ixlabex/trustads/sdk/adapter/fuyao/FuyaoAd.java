/*
 * Renders one ad creative as an Android view tree whose layout depends on the ad type, plays any
 * video through an embedded controller, and reports lifecycle, bidding, click and video events by
 * firing tracking URLs listed in the creative's extras. getView builds the tree lazily; show
 * stores the activity and callback, attaches full-screen types to the activity's content view,
 * starts exposure detection and, for splash and rewarded ads, starts playback. User actions flow
 * through performClick, closeAd and the controller's play and pause, which all end in track, where
 * resolveMacros fills each URL's placeholders before NetworkClient sends it. Many AtomicBoolean
 * flags keep one-shot reports from repeating, and destroy stops timers, playback and image loading
 * and detaches the view.
 */
package com.ixlabex.trustads.sdk.adapter.fuyao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixlabex.trustads.sdk.adapter.api.AdRenderPolicy;
import com.ixlabex.trustads.sdk.adapter.api.AdapterCreativeAd;
import com.ixlabex.trustads.sdk.adapter.api.AdapterShowCallback;
import com.ixlabex.trustads.sdk.api.AdCreative;
import com.ixlabex.trustads.sdk.api.AdError;
import com.ixlabex.trustads.sdk.api.AdEvent;
import com.ixlabex.trustads.sdk.api.AdEventType;
import com.ixlabex.trustads.sdk.api.AdRequest;
import com.ixlabex.trustads.sdk.api.AdSource;
import com.ixlabex.trustads.sdk.api.AdStage;
import com.ixlabex.trustads.sdk.api.AdType;
import com.ixlabex.trustads.sdk.api.RewardInfo;
import com.ixlabex.trustads.sdk.api.VideoController;
import com.ixlabex.trustads.sdk.network.NetworkCallback;
import com.ixlabex.trustads.sdk.network.NetworkClient;
import com.ixlabex.trustads.sdk.network.NetworkResponse;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance serves one loaded ad; once destroy has run, getView returns null, show reports an
 * error and most other entry points return early.
 */
final class FuyaoAd implements AdapterCreativeAd {
  private static final String LOG_TAG = "AdSdk-Fuyao";
  /**
   * Inline ad types must stay at least half visible for this long without interruption before
   * exposure is reported.
   */
  private static final long IMPRESSION_DURATION_MS = 1_000L;
  /**
   * Compact call-to-action buttons use the blue pair and full-size ones the orange pair; the
   * pressed colour is also used for the focused state.
   */
  private static final int COLOR_CTA_ORANGE = -40121;
  private static final int COLOR_CTA_ORANGE_PRESSED = -1486792;
  private static final int COLOR_CTA_BLUE = -13337354;
  private static final int COLOR_CTA_BLUE_PRESSED = -14326823;
  /**
   * Written to videoSessionType by the controller's playOnMain and substituted for __TYPE__: first
   * play, resume after a pause, or replay after completion.
   */
  private static final int VIDEO_SESSION_BE = 1;
  private static final int VIDEO_SESSION_TEMPORARY_PAUSE = 2;
  private static final int VIDEO_SESSION_COMPLETE = 3;
  private final Context context;
  private final AdSource source;
  private final AdType type;
  private final FuyaoAdapter.FuyaoPayload payload;
  private final NetworkClient network;
  private final String requestId;
  private final AdRequest request;
  /**
   * Captured at construction; used as the fallback for __READY_TIME__ and as the base of
   * __COST_TIME__.
   */
  private final long responseTimeMs = System.currentTimeMillis();
  /**
   * A single worker thread, so creative images load one after another; shutdownNow in destroy
   * interrupts pending loads.
   */
  private final ExecutorService imageExecutor = Executors.newSingleThreadExecutor();
  private final Handler main = new Handler(Looper.getMainLooper());
  /**
   * Set once by destroy; callbacks from images, timers and the video check it so nothing touches
   * views or fires beacons afterwards.
   */
  private final AtomicBoolean destroyed = new AtomicBoolean();
  /**
   * Set when exposure is reported; also makes __MAX_SHOW_RATIO__ default to 100 rather than 0.
   */
  private final AtomicBoolean impression = new AtomicBoolean();
  /**
   * Lets performClick run its click handling only once per ad.
   */
  private final AtomicBoolean click = new AtomicBoolean();
  /**
   * Set by the first closeAd; later close requests, the splash countdown and requestRewardClose
   * stop when it is set.
   */
  private final AtomicBoolean close = new AtomicBoolean();
  /**
   * Read from the request's extras at construction; the amount is never below 1 when supplied and
   * defaults to 1.
   */
  private final String rewardName;
  private final int rewardAmount;
  private final AtomicBoolean reward = new AtomicBoolean();
  /**
   * The progress callback runs every 250 ms, so these flags keep each quartile beacon to one
   * firing.
   */
  private final AtomicBoolean firstQuartile = new AtomicBoolean();
  private final AtomicBoolean midpoint = new AtomicBoolean();
  private final AtomicBoolean thirdQuartile = new AtomicBoolean();
  private final AtomicBoolean videoCompleted = new AtomicBoolean();
  private final AtomicBoolean videoSkipped = new AtomicBoolean();
  private final AtomicBoolean videoStartTracked = new AtomicBoolean();
  /**
   * True from a play start until a video_view report closes the segment, pairing each view report
   * with one stretch of playback.
   */
  private final AtomicBoolean videoViewSegmentOpen = new AtomicBoolean();
  /**
   * Allows a single video_view report with a non-zero status when no playback segment is open,
   * such as an error before play.
   */
  private final AtomicBoolean videoViewFallbackTracked = new AtomicBoolean();
  private final AtomicBoolean videoEndTracked = new AtomicBoolean();
  /**
   * Each of these flags guards one tracking field so it fires once even when the host's
   * reportEvent and internal paths both trigger it.
   */
  private final AtomicBoolean channelImpressionTracked = new AtomicBoolean();
  private final AtomicBoolean channelClickTracked = new AtomicBoolean();
  private final AtomicBoolean channelCloseTracked = new AtomicBoolean();
  private final AtomicBoolean openTracked = new AtomicBoolean();
  private final AtomicBoolean clickAreaTracked = new AtomicBoolean();
  private final AtomicBoolean appInstalledTracked = new AtomicBoolean();
  private final AtomicBoolean downloadStartTracked = new AtomicBoolean();
  private final AtomicBoolean downloadEndTracked = new AtomicBoolean();
  private final AtomicBoolean installStartTracked = new AtomicBoolean();
  private final AtomicBoolean installEndTracked = new AtomicBoolean();
  private final AtomicBoolean dpAttemptTracked = new AtomicBoolean();
  private final AtomicBoolean dpSuccessTracked = new AtomicBoolean();
  private final AtomicBoolean dpFailTracked = new AtomicBoolean();
  /**
   * Set by whichever of onBidWin or onBidLoss passes its checks first; the other is then ignored.
   */
  private final AtomicBoolean biddingNotified = new AtomicBoolean();
  private final boolean debug;
  /**
   * A negative value means no clearing price is known yet; resolveMacros then encrypts the ad's
   * own bid price instead.
   */
  private volatile double clearingPriceFen = -1d;
  /**
   * Set when getView first builds the tree and sent as __READY_TIME__.
   */
  private volatile long readyTimeMs;
  private volatile long shownAtMs;
  private volatile long lastVideoPositionMs;
  private volatile long videoBeginPositionMs;
  private volatile long lastVideoDurationMs;
  private volatile boolean videoPlayedLastFrame;
  /**
   * Set in show to 1 for rewarded and splash ads and 2 otherwise; sent as __BEHAVIOR__.
   */
  private volatile int videoSessionType = VIDEO_SESSION_BE;
  private volatile int videoBehavior = 2;
  /**
   * Starts at 1, becomes 0 once the video prepares or plays and 2 after a playback error; sent as
   * __STATUS__ unless the event carries its own.
   */
  private volatile int videoStatus = 1;
  /**
   * Cleared when a playback segment opens at a position beyond zero; sent as __PLAY_FIRST_FRAME__.
   */
  private volatile boolean videoStartedFromFirstFrame = true;
  /**
   * -999 marks an unknown coordinate or time, the same value resolveMacros writes for anything it
   * cannot fill.
   */
  private volatile int lastDownX = -999;
  private volatile int lastDownY = -999;
  private volatile int lastUpX = -999;
  private volatile int lastUpY = -999;
  private volatile long lastDownTimeMs = -999L;
  private volatile long lastUpTimeMs = -999L;
  /**
   * 2 when the last touch began on a call-to-action button, 1 otherwise; sent as __CLICKAREA__ and
   * click_element.
   */
  private volatile int lastClickArea = 1;
  /**
   * Set by show and cleared by destroy; every listener call reads it into a local first and skips
   * when it is null.
   */
  private AdapterShowCallback callback;
  /**
   * Held weakly so a finished activity can be collected; used by the full-screen toggle and the
   * reward exit dialog.
   */
  private WeakReference<Activity> activityRef = new WeakReference<Activity>(null);
  private View view;
  private VideoTemplateVideoController videoController;
  /**
   * Saved by toggleVideoFullscreen and reset by restoreVideoFullscreen; a non-null layer means the
   * video is currently full screen.
   */
  private FrameLayout videoFullscreenLayer;
  private ViewGroup videoOriginalParent;
  private ViewGroup.LayoutParams videoOriginalParams;
  private View videoFullscreenTarget;
  private View videoPlaceholder;
  private int videoOriginalIndex = -1;
  private ImageButton videoFullscreenControl;
  private TextView rewardStatus;
  /**
   * Only one exit confirmation exists at a time; its dismiss listener clears this field.
   */
  private AlertDialog rewardExitDialog;
  private TextView splashSkip;
  private Runnable splashCountdown;
  private boolean splashStarted;
  /**
   * The pending exposure poll, kept so a second show or destroy can cancel it.
   */
  private Runnable visibilityCheck;

  /**
   * Delegates with no request and debug logging off, so rewards use their defaults and requested
   * sizes read as 0.
   */
  public FuyaoAd(Context context, AdSource source, AdType type, FuyaoAdapter.FuyaoPayload payload,
      NetworkClient network, String requestId) {
    this(context, source, type, payload, network, requestId, null, false);
  }

  public FuyaoAd(Context context, AdSource source, AdType type, FuyaoAdapter.FuyaoPayload payload,
      NetworkClient network, String requestId, AdRequest request) {
    this(context, source, type, payload, network, requestId, request, false);
  }

  /**
   * A null requestId becomes an empty string so tracking context and __REQ_ID__ never print
   * "null".
   */
  public FuyaoAd(Context context, AdSource source, AdType type, FuyaoAdapter.FuyaoPayload payload,
      NetworkClient network, String requestId, AdRequest request, boolean debugTracking) {
    this.context = context;
    this.source = source;
    this.type = type;
    this.payload = payload;
    this.network = network;
    this.requestId = requestId == null ? "" : requestId;
    this.request = request;
    this.rewardName = requestString(request, "rewardName", "奖励");
    this.rewardAmount = requestInt(request, "rewardAmount", 1);
    this.debug = debugTracking;
    // The inventory string is built even when debug is off; debugTracking only decides whether to
    // log it.
    debugTracking("fuyao_tracking_inventory", trackingInventory());
  }

  @Override public String getAdId() { return payload.creative.getAdId(); }
  @Override public AdType getAdType() { return type; }
  @Override public AdCreative getCreative() { return payload.creative; }
  @Override public AdSource getSource() { return source; }
  @Override public Object getRawAd() { return payload.creative.getExtra(); }
  /**
   * A non-positive price yields -1; otherwise the price is scaled by 10000, so a price of 12.5
   * returns 125000.
   */
  @Override public long getBidPriceMicros() { return payload.price <= 0d ? -1L : Math.round(payload.price * 10000d); }

  @Override
  public void onBidWin(long winnerPriceMicros) {
    onBidWin(winnerPriceMicros, null);
  }

  /**
   * A second price of 98000 gives a clearing price of 9.8; with no second price the ad's own price
   * is used, and __PRICE__ in the success URLs then carries it encrypted.
   */
  @Override
  public void onBidWin(long secondPriceMicros, AdSource sspSource) {
    // The price check comes before compareAndSet, so a rejected call leaves the flag free for a
    // later valid win or loss.
    if (((secondPriceMicros <= 0L) && (payload.price <= 0d)) || !biddingNotified.compareAndSet(false, true)) return;
    clearingPriceFen = secondPriceMicros > 0L ? secondPriceMicros / 10000d : payload.price;
    track("notice_success_urls");
  }

  @Override
  public void onBidLoss(long winnerPriceMicros) {
    onBidLoss(winnerPriceMicros, null);
  }

  /**
   * Needs both a positive own price and a positive winner price; the winner price scaled by 10000
   * becomes the clearing price, and the event carries failure code 40001 for __FAILED_CODE__.
   */
  @Override
  public void onBidLoss(long winnerPriceMicros, AdSource sspSource) {
    if ((payload.price <= 0d) || (winnerPriceMicros <= 0L) || !biddingNotified.compareAndSet(false, true)) return;
    clearingPriceFen = winnerPriceMicros / 10000d;
    track("notice_failed_urls", AdEvent.builder(AdEventType.IMPRESSION)
        .putExtra("failedCode", 40001)
        .putExtra("winnerPriceMicros", winnerPriceMicros).build());
  }

  /**
   * Builds the tree on first call, stamps the ready time and installs touch capture on every view
   * in it; later calls return the same tree.
   */
  @Override public android.view.View getView() {
    if (destroyed.get()) return null;
    if (view == null) {
      view = build();
      readyTimeMs = System.currentTimeMillis();
      installTouchCapture(view);
    }
    return view;
  }

  /**
   * The activity and callback are stored before the view is built so controls created during the
   * build can reach them, and onShow fires before the view is attached.
   */
  @Override public void show(Activity activity, AdapterShowCallback listener) {
    if (listener == null) return;
    if (destroyed.get()) { listener.onError(new AdError(20006, "ad destroyed", AdStage.SHOW)); return; }
    activityRef = new WeakReference<Activity>(activity);
    callback = listener;
    // Only the first show sets the time used for __SHOW_TIME__.
    if (shownAtMs == 0L) shownAtMs = System.currentTimeMillis();
    videoBehavior = (type == AdType.REWARD_VIDEO || type == AdType.SPLASH) ? 1 : 2;
    listener.onShow();
    View root = getView();
    // Full-screen types are added to the activity's content view only when the tree has no parent
    // yet, so a second show does not add it twice.
    if ((type == AdType.SPLASH || type == AdType.INTERSTITIAL || type == AdType.REWARD_VIDEO)
        && activity != null && root != null && root.getParent() == null) {
      ViewGroup host = (ViewGroup) activity.findViewById(android.R.id.content);
      if (host != null) host.addView(root, new ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
    // For full-screen types this reports exposure immediately; inline types start polling their
    // visibility.
    startVisibilityTracking(root);
    if (type == AdType.REWARD_VIDEO || type == AdType.SPLASH) {
      if (hasVideo()) track("video_fullscreen_notice_urls");
      if (type == AdType.SPLASH) startSplashCountdown();
      VideoTemplateVideoController controller = videoController;
      // Before the video is prepared, play only records the request and playback starts once
      // preparation finishes.
      if (controller != null) controller.play();
    }
  }

  /**
   * Maps host-reported events to tracking fields; the one-shot flags are shared with internal
   * paths, so a click reported here and through performClick fires click_notice_urls once.
   */
  @Override public void reportEvent(AdEvent event) {
    if (event == null || destroyed.get()) return;
    switch (event.getType()) {
      case IMPRESSION: trackOnce("imp_notice_urls", event, channelImpressionTracked); break;
      case CLICK:
        // Coordinates are copied first so the click URL macros and the click-area body use the
        // host's touch data.
        copyClickCoordinates(event);
        trackOnce("click_notice_urls", event, channelClickTracked);
        trackClickArea(event);
        break;
      case CLOSE: trackOnce("close", event, channelCloseTracked); break;
      case OPEN: trackOnce("open_notice_urls", event, openTracked); break;
      case VIDEO_PLAY:
        trackVideoPlay(event);
        break;
      case VIDEO_COMPLETE:
        trackVideoEnd(event);
        // The end beacon fires at most once, and the view report marks the last frame as reached.
        trackVideoView(event, true, 0);
        break;
      case VIDEO_CLOSE:
        trackVideoView(event, false, videoStatus);
        break;
      case DOWNLOAD:
        // A DOWNLOAD event counts as an end only for the listed phases; any other or missing phase
        // counts as a start. INSTALL events work the other way round, defaulting to the end
        // beacon.
        if (isPhase(event, "download_end", "download_complete", "end", "complete", "completed")) {
          trackOnce("download_end_notice_urls", event, downloadEndTracked);
        } else {
          trackOnce("download_start_notice_urls", event, downloadStartTracked);
        }
        break;
      case INSTALL:
        if (isPhase(event, "install_start", "install_begin", "start", "begin", "began")) {
          trackOnce("install_start_notice_urls", event, installStartTracked);
        } else {
          trackOnce("install_end_notice_urls", event, installEndTracked);
        }
        break;
      default: break;
    }
  }

  /**
   * Uses the last captured touch for the click event, notifies the listener and then opens the
   * landing target; because the flag is set once, later taps return without opening anything
   * again.
   */
  @Override public void performClick() {
    if (destroyed.get() || !click.compareAndSet(false, true)) return;
    AdEvent clickEvent = clickEvent();
    trackOnce("click_notice_urls", clickEvent, channelClickTracked);
    trackClickArea(clickEvent);
    AdapterShowCallback listener = callback;
    if (listener != null) listener.onClick();
    openLanding();
  }

  /**
   * An ad without a video controller reports VideoController.NONE instead of null.
   */
  @Override
  public VideoController getVideoController() { return videoController == null ? VideoController.NONE : videoController; }

  /**
   * Runs once: cancels pending runnables, dismisses the dialog and returns a full-screen video to
   * its original parent before the tree is detached, then stops image loads and playback and drops
   * the callback, activity and controller references.
   */
  @Override public void destroy() {
    if (!destroyed.compareAndSet(false, true)) return;
    if (visibilityCheck != null) main.removeCallbacks(visibilityCheck);
    if (splashCountdown != null) main.removeCallbacks(splashCountdown);
    if (rewardExitDialog != null) rewardExitDialog.dismiss();
    rewardExitDialog = null;
    restoreVideoFullscreen();
    imageExecutor.shutdownNow();
    VideoTemplateVideoController controller = videoController;
    if (controller != null) controller.release();
    if (view != null && view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
    view = null;
    callback = null;
    activityRef.clear();
    videoController = null;
  }

  /**
   * Any ad type not listed falls back to the image-and-text card.
   */
  private View build() { switch (type) {
    case SPLASH: return buildSplash();
    case VIDEO: return buildContentCard(true);
    case IMAGE_TEXT: case FEED: case NATIVE: return buildContentCard(false);
    case BANNER: return buildBanner();
    case INTERSTITIAL: return buildInterstitial();
    case REWARD_VIDEO: return buildRewardVideo();
    default: return buildContentCard(false);
  }}

  /**
   * The image fills the banner; minimum height is the requested height in pixels, or a height
   * derived from the requested width, but never below 100 dp.
   */
  private View buildBanner() {
    FrameLayout root = new FrameLayout(context);
    root.setBackground(rounded(Color.rgb(245, 247, 250), dp(16)));
    root.setClipToOutline(true);
    root.addView(image(payload.creative.getImageUrl()), new FrameLayout.LayoutParams(-1, -1));
    addAdBadge(root);
    root.setMinimumWidth(AdRenderPolicy.minWidthPx(context));
    Integer height = request == null ? null : request.getHeightDp();
    Integer width = request == null ? null : request.getWidthDp();
    int desired = height != null && height > 0 ? AdRenderPolicy.dpToPx(context, height) :
            AdRenderPolicy.resolveMediaHeightPx(context, width, null);
    root.setMinimumHeight(Math.max(dp(100), desired));
    root.setOnClickListener(v -> performClick());
    root.setContentDescription("Banner advertisement. Tap to open.");
    return root;
  }

  /**
   * Media height is the requested height minus the 68 dp info row, never below 120 dp; if dpToPx
   * gives 500 px at density 2, the media gets 500 minus 136, that is 364 px.
   */
  private View buildContentCard(boolean video) {
    LinearLayout card = new LinearLayout(context);
    card.setOrientation(LinearLayout.VERTICAL);
    card.setBackground(rounded(Color.WHITE, dp(16)));
    card.setClipToOutline(true);
    card.setMinimumWidth(AdRenderPolicy.minWidthPx(context));
    Integer widthDp = request == null ? null : request.getWidthDp();
    Integer heightDp = request == null ? null : request.getHeightDp();
    View media = video ? videoView() : imageMedia();
    int desired = heightDp != null && heightDp > 0 ? Math.max(dp(120), AdRenderPolicy.dpToPx(context, heightDp) - dp(68)) :
            AdRenderPolicy.resolveMediaHeightPx(context, widthDp, null);
    card.addView(media, new LinearLayout.LayoutParams(-1, desired));
    card.addView(buildInfoRow(), new LinearLayout.LayoutParams(-1, dp(68)));
    card.setOnClickListener(v -> performClick());
    card.setContentDescription((video ? "Video" : "Image and text")
        + " advertisement. Tap the creative or action button to open.");
    return card;
  }

  /**
   * The text column takes the remaining width through weight 1 beside a fixed 90 by 36 dp compact
   * button; blank title or description lines are hidden.
   */
  private LinearLayout buildInfoRow() {
    LinearLayout row = new LinearLayout(context);
    row.setOrientation(LinearLayout.HORIZONTAL);
    row.setGravity(Gravity.CENTER_VERTICAL);
    row.setPadding(dp(10), dp(8), dp(10), dp(8));
    LinearLayout text = new LinearLayout(context);
    text.setOrientation(LinearLayout.VERTICAL);
    text.setGravity(Gravity.CENTER_VERTICAL);
    TextView title = text(payload.creative.getTitle(), 16, Color.rgb(31, 35, 39), Typeface.BOLD);
    title.setEllipsize(TextUtils.TruncateAt.END);
    title.setMaxLines(1);
    hideIfBlank(title);
    text.addView(title, new LinearLayout.LayoutParams(-1, -2));
    TextView desc = text(payload.creative.getDescription(), 12, Color.rgb(88, 96, 106), Typeface.NORMAL);
    desc.setEllipsize(TextUtils.TruncateAt.END);
    desc.setMaxLines(1);
    hideIfBlank(desc);
    text.addView(desc, margins(-1, -2, 0, 3, 0, 0));
    row.addView(text, new LinearLayout.LayoutParams(0, -1, 1f));
    LinearLayout.LayoutParams ctaParams = new LinearLayout.LayoutParams(dp(90), dp(36));
    ctaParams.leftMargin = dp(10);
    row.addView(ctaButton(true), ctaParams);
    return row;
  }

  /**
   * Builds a centred card over a dim backdrop; the card is measured first so its height can be
   * clamped before it is added.
   */
  private View buildInterstitial() {
    FrameLayout root = new FrameLayout(context);
    // The backdrop is clickable so taps outside the card are consumed there rather than reaching
    // views beneath it.
    root.setBackgroundColor(0xB3000000);
    root.setClickable(true);
    FrameLayout card = new FrameLayout(context);
    card.setBackground(rounded(Color.WHITE, dp(24)));
    card.setClipToOutline(true);
    LinearLayout body = new LinearLayout(context);
    body.setOrientation(LinearLayout.VERTICAL);
    View media = hasVideo() ? createVideoView(true, null, false, true) : imageMedia();
    Integer requestWidth = request == null ? null : request.getWidthDp();
    Integer requestHeight = request == null ? null : request.getHeightDp();
    int mediaHeight = AdRenderPolicy.resolveMediaHeightPx(context, requestWidth, requestHeight);
    body.addView(media, new LinearLayout.LayoutParams(-1, mediaHeight));
    LinearLayout text = new LinearLayout(context);
    text.setOrientation(LinearLayout.VERTICAL);
    text.setGravity(Gravity.CENTER);
    text.setPadding(dp(28), dp(16), dp(28), dp(16));
    TextView title = text(payload.creative.getTitle(), 20, Color.rgb(31, 35, 39), Typeface.BOLD);
    title.setGravity(Gravity.CENTER); title.setEllipsize(TextUtils.TruncateAt.END); title.setMaxLines(2);
    hideIfBlank(title);
    text.addView(title, new LinearLayout.LayoutParams(-1, -2));
    TextView desc = text(payload.creative.getDescription(), 14, Color.rgb(104, 110, 120), Typeface.NORMAL);
    desc.setGravity(Gravity.CENTER); desc.setEllipsize(TextUtils.TruncateAt.END); desc.setMaxLines(2);
    hideIfBlank(desc);
    text.addView(desc, margins(-1, -2, 0, 8, 0, 0));
    text.addView(ctaButton(false), margins(-1, dp(52), 0, 24, 0, 0));
    body.addView(text, new LinearLayout.LayoutParams(-1, -2));
    body.setOnClickListener(v -> performClick());
    card.addView(body, new FrameLayout.LayoutParams(-1, -2));
    ImageButton close = iconButton(android.R.drawable.ic_menu_close_clear_cancel, "Close advertisement");
    close.setBackground(rounded(-1440206534, dp(18)));
    close.setPadding(dp(8), dp(8), dp(8), dp(8));
    // Closing passes the video flag so an unfinished video is reported as skipped.
    close.setOnClickListener(v -> closeAd(hasVideo()));
    FrameLayout.LayoutParams closeLp = new FrameLayout.LayoutParams(dp(36), dp(36), Gravity.TOP | Gravity.END);
    closeLp.topMargin = dp(10); closeLp.rightMargin = dp(10);
    card.addView(close, closeLp);
    int screenWidth = AdRenderPolicy.screenWidthPx(context);
    int resolvedWidth = AdRenderPolicy.resolveWidthPx(context, requestWidth);
    int horizontalMargin = Math.max(0, (screenWidth - resolvedWidth) / 2);
    int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
    int maxCardHeight = screenHeight - dp(96);
    // Measuring at the resolved width with an AT_MOST height of the screen minus 96 dp gives the
    // card's natural height.
    card.measure(View.MeasureSpec.makeMeasureSpec(resolvedWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(maxCardHeight, View.MeasureSpec.AT_MOST));
    int desiredCardHeight = Math.max(dp(280), card.getMeasuredHeight());
    // The card is at least 280 dp tall unless the screen cannot fit it; with a measured 900 px, a
    // 1500 px maximum and 280 dp equal to 560 px, the card gets 900 px.
    int cardHeight = Math.min(maxCardHeight, desiredCardHeight);
    FrameLayout.LayoutParams cardLp = new FrameLayout.LayoutParams(resolvedWidth, cardHeight, Gravity.CENTER);
    cardLp.leftMargin = horizontalMargin; cardLp.rightMargin = horizontalMargin;
    root.addView(card, cardLp); return root;
  }

  /**
   * Stacks a 64 dp control strip at the top, a 164 dp info strip at the bottom and the media
   * between them through matching margins.
   */
  private View buildRewardVideo() {
    FrameLayout root = new FrameLayout(context);
    root.setBackgroundColor(Color.BLACK);
    ImageButton mute = iconButton(android.R.drawable.ic_lock_silent_mode, "Unmute video");
    // The mute button is created here and handed in as the external control, so createVideoView
    // wires it up without placing it in its own bar.
    View media = hasVideo() ? createVideoView(false, mute, true, false) : image(payload.creative.getImageUrl());
    FrameLayout mediaFrame = new FrameLayout(context);
    mediaFrame.addView(media, new FrameLayout.LayoutParams(-1, -1));
    addAdBadge(mediaFrame);
    FrameLayout.LayoutParams mediaLp = new FrameLayout.LayoutParams(-1, -1);
    mediaLp.topMargin = dp(64); mediaLp.bottomMargin = dp(164);
    root.addView(mediaFrame, mediaLp);
    LinearLayout controls = new LinearLayout(context);
    controls.setOrientation(LinearLayout.HORIZONTAL); controls.setGravity(Gravity.CENTER_VERTICAL);
    controls.setPadding(dp(12), 0, dp(8), 0); controls.setBackgroundColor(Color.BLACK);
    // Replaces the listener createVideoView set on this button; it goes through
    // getVideoController, so it also runs when the ad shows an image.
    mute.setOnClickListener(v -> getVideoController().setMuted(!getVideoController().isMuted()));
    LinearLayout reward = new LinearLayout(context);
    reward.setOrientation(LinearLayout.HORIZONTAL); reward.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
    reward.setContentDescription("Reward status");
    ImageView rewardGift = new ImageView(context);
    rewardGift.setImageResource(resolveDrawableId(context, "adsdk_ic_reward_gift"));
    rewardGift.setContentDescription("Reward status icon");
    reward.addView(rewardGift, new LinearLayout.LayoutParams(dp(16), dp(16)));
    // Updated to a seconds countdown by onVideoProgress and replaced with the earned text in
    // handleVideoComplete.
    rewardStatus = text("观看完整广告可领取奖励", 12, Color.WHITE, Typeface.BOLD);
    rewardStatus.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
    rewardStatus.setMaxLines(1);
    rewardStatus.setEllipsize(TextUtils.TruncateAt.END);
    rewardStatus.setMaxWidth(dp(132));
    LinearLayout.LayoutParams rewardTextLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(48));
    rewardTextLp.leftMargin = dp(4);
    reward.addView(rewardStatus, rewardTextLp);
    LinearLayout.LayoutParams rewardLp = new LinearLayout.LayoutParams(0, dp(48), 1f);
    rewardLp.leftMargin = dp(4);
    controls.addView(reward, rewardLp);
    LinearLayout.LayoutParams muteLp = new LinearLayout.LayoutParams(dp(44), dp(44));
    muteLp.leftMargin = dp(4);
    controls.addView(mute, muteLp);
    ImageButton close = iconButton(android.R.drawable.ic_menu_close_clear_cancel, "Close rewarded advertisement");
    // Goes through the confirmation flow instead of closing directly.
    close.setOnClickListener(v -> requestRewardClose());
    controls.addView(close, new LinearLayout.LayoutParams(dp(44), dp(44)));
    root.addView(controls, new FrameLayout.LayoutParams(-1, dp(64), Gravity.TOP));
    LinearLayout adRow = new LinearLayout(context);
    adRow.setOrientation(LinearLayout.VERTICAL); adRow.setPadding(dp(12), dp(10), dp(12), dp(10));
    adRow.setBackgroundColor(Color.BLACK);
    LinearLayout line = new LinearLayout(context);
    line.setOrientation(LinearLayout.HORIZONTAL); line.setGravity(Gravity.CENTER_VERTICAL);
    View icon = image(firstNonBlank(payload.creative.getIconUrl(), payload.creative.getImageUrl()));
    icon.setBackground(rounded(0xFFE04BAA, dp(8))); icon.setClipToOutline(true);
    line.addView(icon, new LinearLayout.LayoutParams(dp(72), dp(72)));
    LinearLayout text = new LinearLayout(context);
    text.setOrientation(LinearLayout.VERTICAL); text.setPadding(dp(12), 0, 0, 0);
    TextView title = text(payload.creative.getTitle(), 17, Color.WHITE, Typeface.BOLD);
    title.setEllipsize(TextUtils.TruncateAt.END); title.setMaxLines(1);
    hideIfBlank(title);
    text.addView(title, new LinearLayout.LayoutParams(-1, -2));
    TextView desc = text(payload.creative.getDescription(), 13, Color.WHITE, Typeface.NORMAL);
    desc.setEllipsize(TextUtils.TruncateAt.END); desc.setMaxLines(2);
    hideIfBlank(desc);
    text.addView(desc, margins(-1, -2, 0, 6, 0, 0));
    line.addView(text, new LinearLayout.LayoutParams(0, dp(76), 1f));
    line.setOnClickListener(v -> performClick());
    adRow.addView(line, new LinearLayout.LayoutParams(-1, dp(82)));
    adRow.addView(ctaButton(false), new LinearLayout.LayoutParams(-1, dp(48)));
    root.addView(adRow, new FrameLayout.LayoutParams(-1, dp(164), Gravity.BOTTOM));
    return root;
  }

  /**
   * Full-bleed media with a skip label whose starting number matches the five-tick countdown in
   * startSplashCountdown.
   */
  private View buildSplash() {
    FrameLayout root = new FrameLayout(context);
    root.setBackgroundColor(Color.BLACK);
    root.addView(hasVideo() ? createVideoView(false, null, true, false) : image(payload.creative.getImageUrl()), new FrameLayout.LayoutParams(-1, -1));
    addAdBadge(root);
    splashSkip = text("跳过 5", 13, Color.WHITE, Typeface.BOLD); splashSkip.setGravity(Gravity.CENTER);
    splashSkip.setBackground(rounded(-1440733909, dp(18))); splashSkip.setContentDescription("Skip splash advertisement"); splashSkip.setClickable(true);
    splashSkip.setOnClickListener(v -> closeAd(hasVideo()));
    FrameLayout.LayoutParams skipLp = new FrameLayout.LayoutParams(dp(76), dp(40), Gravity.TOP | Gravity.END);
    skipLp.topMargin = dp(18); skipLp.rightMargin = dp(14); root.addView(splashSkip, skipLp);
    root.setOnClickListener(v -> performClick());
    root.setContentDescription("Splash advertisement. Tap to open or skip.");
    return root;
  }

  private View videoView() { return createVideoView(true, null, false, true); }

  /**
   * Falls back to image media when there is no video URL. Otherwise it builds the video frame, a
   * loading spinner, a centre play panel hidden until preparation, and a seek bar and time label
   * that the controller updates whether or not the bar is attached.
   */
  private View createVideoView(boolean fullscreen, ImageButton externalMute, boolean rewardAdaptation,
      boolean showAdBadge) {
    if (!hasVideo()) return imageMedia();
    LinearLayout root = new LinearLayout(context);
    root.setOrientation(LinearLayout.VERTICAL); root.setBackgroundColor(Color.BLACK);
    FrameLayout frame = new FrameLayout(context);
    // FillVideoView fills the given bounds; the plain VideoView keeps its own sizing.
    VideoView video = rewardAdaptation ? new FillVideoView(context) : new VideoView(context);
    video.setContentDescription("Video advertisement loading. Tap to play when ready.");
    frame.addView(video, new FrameLayout.LayoutParams(-1, -1));
    if (showAdBadge) addAdBadge(frame);
    ProgressBar loading = new ProgressBar(context);
    loading.setContentDescription("Loading video advertisement");
    frame.addView(loading, new FrameLayout.LayoutParams(dp(42), dp(42), Gravity.CENTER));
    ImageButton center = iconButton(android.R.drawable.ic_media_play, "Play video");
    center.setBackground(rounded(-1440337862, dp(24)));
    LinearLayout centerPanel = new LinearLayout(context);
    centerPanel.setOrientation(LinearLayout.VERTICAL); centerPanel.setGravity(Gravity.CENTER_HORIZONTAL);
    centerPanel.setVisibility(View.INVISIBLE); centerPanel.setClickable(true);
    centerPanel.setContentDescription(rewardAdaptation ? "Reward playback controls" : "Video playback controls");
    centerPanel.addView(center, new LinearLayout.LayoutParams(dp(48), dp(48)));
    TextView stateHint = text("点击播放 / 暂停", 14, 0xFFB0B7C1, Typeface.NORMAL);
    stateHint.setGravity(Gravity.CENTER); stateHint.setMaxLines(1);
    centerPanel.addView(stateHint, margins(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 10, 0, 0));
    frame.addView(centerPanel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    root.addView(frame, new LinearLayout.LayoutParams(-1, 0, 1f));
    LinearLayout bar = new LinearLayout(context);
    bar.setOrientation(LinearLayout.HORIZONTAL); bar.setGravity(Gravity.CENTER_VERTICAL);
    bar.setPadding(dp(10), 0, dp(2), 0); bar.setBackgroundColor(-266329304); bar.setClickable(true);
    SeekBar seekBar = new SeekBar(context);
    // The seek bar works in permille, so progress 250 means a quarter of the duration.
    seekBar.setIndeterminate(false); seekBar.setMax(1000);
    seekBar.setProgressTintList(ColorStateList.valueOf(0xFFFF536A));
    seekBar.setProgressBackgroundTintList(ColorStateList.valueOf(0xFF5D656E));
    seekBar.setContentDescription("Video progress, 0 seconds of 0 seconds");
    bar.addView(seekBar, new LinearLayout.LayoutParams(0, dp(20), 1f));
    TextView time = text("00:00 / 00:00", 12, Color.WHITE, Typeface.NORMAL);
    time.setGravity(Gravity.CENTER); time.setMaxLines(1); time.setBackground(rounded(Color.rgb(57, 65, 74), dp(14)));
    time.setContentDescription("Video time, 0 seconds of 0 seconds");
    bar.addView(time, new LinearLayout.LayoutParams(dp(92), dp(28)));
    ImageButton mute = externalMute == null ? iconButton(android.R.drawable.ic_lock_silent_mode, "Unmute video") : externalMute;
    // The flag only decides whether the bar with mute and full-screen buttons is attached to the
    // layout.
    if (fullscreen) {
      bar.addView(mute, new LinearLayout.LayoutParams(dp(48), dp(48)));
      ImageButton full = iconButton(android.R.drawable.ic_menu_crop, "Enter full screen video");
      full.setOnClickListener(v -> toggleVideoFullscreen(root, full));
      bar.addView(full, new LinearLayout.LayoutParams(dp(48), dp(48)));
      root.addView(bar, new LinearLayout.LayoutParams(-1, dp(48)));
    }
    // Each call replaces the stored controller; the controller holds the ad weakly, so it does not
    // keep a destroyed ad alive.
    videoController = new VideoTemplateVideoController(video, seekBar, time, mute, center,
            new WeakReference<FuyaoAd>(this), main);
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override public void onProgressChanged(SeekBar ignored, int progress, boolean fromUser) {
        // Only user drags are forwarded; progress set by refreshProgress would otherwise loop back
        // into a seek.
        if (fromUser) videoController.onUserProgress(progress);
      }
      @Override public void onStartTrackingTouch(SeekBar seekBar) { videoController.onUserSeekStart(); }
      @Override public void onStopTrackingTouch(SeekBar seekBar) { videoController.onUserSeekStop(); }
    });
    mute.setOnClickListener(v -> videoController.setMuted(!videoController.isMuted()));
    center.setOnClickListener(v -> togglePlayback());
    centerPanel.setOnClickListener(v -> togglePlayback());
    // Sets the mute icon to match the controller's initial muted state.
    videoController.updateMuteControl();
    video.setOnPreparedListener(mp -> {
      configureVideoScaling(mp, rewardAdaptation);
      loading.setVisibility(View.GONE);
      loading.setContentDescription("Video ready");
      centerPanel.setVisibility(View.VISIBLE);
      videoController.onPrepared(mp);
    });
    // The controller marks completion first so handleVideoComplete reads the position already
    // pinned to the duration.
    video.setOnCompletionListener(mp -> { videoController.onCompletion(mp); handleVideoComplete(); });
    video.setOnErrorListener((mp, what, extra) -> {
      loading.setVisibility(View.GONE); centerPanel.setVisibility(View.GONE);
      handleVideoError();
      videoController.onError();
      // Returning true tells VideoView the error is handled, so it shows no error dialog of its
      // own.
      return true;
    });
    video.setOnClickListener(v -> togglePlayback());
    // Loading starts as soon as the view is built, before the ad is shown.
    video.setVideoURI(Uri.parse(payload.creative.getVideoUrl()));
    return root;
  }

  /**
   * Applies only in fill mode; runtime exceptions from the player are ignored and leave scaling as
   * it was.
   */
  private static void configureVideoScaling(MediaPlayer player, boolean fill) {
    if (!fill || player == null) return;
    try { player.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT); } catch (RuntimeException ignored) {}
  }

  /**
   * Wraps one VideoView: tracks whether it is prepared, requested to play, completed or being
   * dragged, mirrors position and duration in volatile fields, redraws the seek bar and time every
   * 250 ms while playing, and reports progress and play, pause and mute events back to the owning
   * ad. Public commands hop to the main thread through runOnMain.
   */
  public static final class VideoTemplateVideoController implements VideoController {
    private static final long PROGRESS_INTERVAL_MS = 250L;
    private final VideoView video;
    private final SeekBar progress;
    private final TextView time;
    private final ImageButton muteControl;
    private final ImageButton playPauseControl;
    private final WeakReference<FuyaoAd> owner;
    private final Handler main;
    /**
     * Each tick redraws and, while still playing, schedules the next tick.
     */
    private final Runnable progressUpdate = () -> refreshProgress(true);
    private final AtomicBoolean released = new AtomicBoolean();
    private volatile MediaPlayer player;
    private volatile boolean prepared;
    /**
     * Playback starts silent; the volume is applied to the player when it prepares.
     */
    private volatile boolean muted = true;
    private volatile long durationMs;
    private volatile long positionMs;
    /**
     * -1 means no seek is waiting; a seek issued before preparation is applied in onPrepared.
     */
    private long pendingSeekMs = -1L;
    /**
     * playRequested means playback is wanted; playWhenPrepared means play was asked for before
     * preparation; hasStartedPlayback separates a first start from a resume.
     */
    private boolean playRequested;
    private boolean playWhenPrepared;
    private boolean completed;
    private boolean hasStartedPlayback;
    private boolean userSeeking;
    /**
     * Remembers whether playback was active when a drag began, so it can resume after the drag.
     */
    private boolean resumeAfterSeek;

    public VideoTemplateVideoController(VideoView video, SeekBar progress, TextView time,
            ImageButton muteControl, ImageButton playPauseControl,
            WeakReference<FuyaoAd> owner, Handler main) {
      this.video = video;
      this.progress = progress;
      this.time = time;
      this.muteControl = muteControl;
      this.playPauseControl = playPauseControl;
      this.owner = owner;
      this.main = main;
    }

    @Override public void play() {
      runOnMain(this::playOnMain);
    }

    @Override public void pause() {
      runOnMain(this::pauseOnMain);
    }

    @Override public boolean isPlaying() { return !released.get() && prepared && safeIsPlaying(); }

    @Override public long getPositionMs() {
      if (released.get()) return 0L;
      return Math.max(0L, positionMs);
    }

    @Override public long getDurationMs() {
      if (released.get()) return 0L;
      return Math.max(0L, durationMs);
    }

    /**
     * The target is clamped to the int range VideoView.seekTo accepts, so -500 becomes 0; a target
     * at or past a known duration also marks the video completed.
     */
    @Override public void seekTo(long targetMs) {
      long target = Math.max(0L, Math.min(Integer.MAX_VALUE, targetMs));
      runOnMain(() -> {
        if (released.get() || video == null) return;
        pendingSeekMs = target;
        positionMs = clampToDuration(target);
        completed = durationMs > 0L && positionMs >= durationMs;
        if (prepared) {
          try { video.seekTo((int) positionMs); } catch (Throwable ignored) {}
          pendingSeekMs = -1L;
        }
        refreshProgress(safeIsPlaying());
      });
    }

    @Override public boolean isMuted() { return muted; }

    /**
     * The flag is stored at once and applied on the main thread; the mute beacon fires only when
     * switching to muted after playback has started.
     */
    @Override public void setMuted(boolean muted) {
      if (released.get() || video == null) return;
      boolean changed = this.muted != muted;
      this.muted = muted;
      runOnMain(() -> {
        applyVolume();
        updateMuteControl();
        FuyaoAd current = owner == null ? null : owner.get();
        if (changed && muted && hasStartedPlayback && current != null && !current.destroyed.get()) {
          current.track("video_mute_notice_urls");
        }
      });
    }

    /**
     * Duration is the larger of the player's and the view's values; the muted volume is applied,
     * any pending seek runs, and a play asked for before preparation starts now.
     */
    public void onPrepared(MediaPlayer mediaPlayer) {
      if (released.get()) return;
      player = mediaPlayer;
      prepared = true;
      completed = false;
      FuyaoAd current = owner == null ? null : owner.get();
      if (current != null) {
        current.videoStatus = 0;
      }
      durationMs = Math.max(safeDuration(mediaPlayer), safeVideoDuration());
      applyVolume();
      long pending = pendingSeekMs;
      if (pending >= 0L) {
        long target = clampToDuration(pending);
        try { video.seekTo((int) target); } catch (Throwable ignored) {}
        positionMs = target;
        pendingSeekMs = -1L;
      }
      refreshProgress(false);
      updateMuteControl();
      updateVideoDescription();
      updatePlaybackControl();
      if (playWhenPrepared) playOnMain();
    }

    /**
     * The position is pinned to the duration so the seek bar reaches 1000 and the label shows the
     * full time.
     */
    public void onCompletion(MediaPlayer mediaPlayer) {
      if (released.get()) return;
      if (player == null) player = mediaPlayer;
      prepared = true;
      completed = true;
      playRequested = false;
      playWhenPrepared = false;
      durationMs = Math.max(durationMs, Math.max(safeDuration(mediaPlayer), safeVideoDuration()));
      positionMs = durationMs;
      stopProgressUpdates();
      refreshProgress(false);
      updateVideoDescription();
      updatePlaybackControl();
    }

    /**
     * Clears every playback flag so later play calls only queue until a new preparation.
     */
    public void onError() {
      if (released.get()) return;
      prepared = false; playRequested = false; playWhenPrepared = false; completed = false;
      player = null;
      stopProgressUpdates();
      if (video != null) video.setContentDescription("Video advertisement unavailable");
      updatePlaybackControl();
    }

    /**
     * Before preparation the request is only queued. Otherwise the session type is set: a first
     * play is 1, a resume 2 and a replay after completion 3, which restarts from 0. Events fire
     * only when moving from not playing to playing; the continue beacon is sent for a resume only.
     */
    private void playOnMain() {
      if (released.get() || video == null) return;
      if (!prepared) {
        playRequested = true;
        playWhenPrepared = true;
        updateVideoDescription();
        return;
      }
      boolean wasPlaying = safeIsPlaying();
      boolean replaying = completed;
      FuyaoAd current = owner == null ? null : owner.get();
      if (replaying) {
        if (current != null) current.videoSessionType = FuyaoAd.VIDEO_SESSION_COMPLETE;
      } else if (hasStartedPlayback) {
        if (current != null) current.videoSessionType = FuyaoAd.VIDEO_SESSION_TEMPORARY_PAUSE;
      } else {
        if (current != null) current.videoSessionType = FuyaoAd.VIDEO_SESSION_BE;
      }
      if (completed) {
        completed = false;
        positionMs = 0L;
        try { video.seekTo(0); } catch (Throwable ignored) {}
      }
      try { video.start(); } catch (Throwable ignored) {}
      playRequested = true;
      playWhenPrepared = false;
      if (!wasPlaying && current != null && !current.destroyed.get()) {
        if (hasStartedPlayback && !replaying) {
          current.track("video_continue_notice_urls");
        }
        current.trackVideoPlay(AdEvent.builder(AdEventType.VIDEO_PLAY).build());
        if (current.callback != null) current.callback.onVideoPlay();
      }
      // The flag is set after the tracking above, so the first start is never counted as a resume.
      if (!wasPlaying) hasStartedPlayback = true;
      updateVideoDescription();
      updatePlaybackControl();
      refreshProgress(true);
    }

    /**
     * The pause closes the playback segment with a video_view report and fires the pause beacon,
     * but only if playback was active and had started at least once.
     */
    private void pauseOnMain() {
      if (released.get() || video == null) return;
      boolean wasActive = playRequested || safeIsPlaying();
      playRequested = false;
      playWhenPrepared = false;
      if (prepared) {
        try { video.pause(); } catch (Throwable ignored) {}
      }
      stopProgressUpdates();
      refreshProgress(false);
      updateVideoDescription();
      updatePlaybackControl();
      FuyaoAd current = owner == null ? null : owner.get();
      if (wasActive && hasStartedPlayback && current != null && !current.destroyed.get()) {
        current.trackVideoView(AdEvent.builder(AdEventType.VIDEO_CLOSE).build(), false, 0);
        current.track("video_pause_notice_urls");
      }
    }

    public void updateMuteControl() {
      if (muteControl != null && !released.get()) {
        muteControl.setImageResource(muted ? android.R.drawable.ic_lock_silent_mode
            : android.R.drawable.ic_lock_silent_mode_off);
        String label = muted ? "Unmute video" : "Mute video";
        muteControl.setContentDescription(label);
        muteControl.setTooltipText(label);
      }
    }

    private void updatePlaybackControl() {
      if (playPauseControl == null || released.get()) return;
      // Shows pause only while prepared, not completed and playing or requested to play.
      boolean playing = prepared && !completed && (playRequested || safeIsPlaying());
      playPauseControl.setImageResource(playing ? android.R.drawable.ic_media_pause
          : android.R.drawable.ic_media_play);
      String label = playing ? "Pause video" : (completed ? "Replay video" : "Play video");
      playPauseControl.setContentDescription(label);
      playPauseControl.setTooltipText(label);
    }

    private void updateVideoDescription() {
      if (video == null || released.get()) return;
      if (completed) {
        video.setContentDescription("Video advertisement complete. Tap to replay.");
      } else if (!prepared) {
        video.setContentDescription(playWhenPrepared
            ? "Video advertisement loading. Playback will start when ready."
            : "Video advertisement loading. Tap to play when ready.");
      } else if (playRequested || safeIsPlaying()) {
        video.setContentDescription("Video advertisement playing. Tap to pause.");
      } else {
        video.setContentDescription("Video advertisement paused. Tap to play.");
      }
    }

    /**
     * Reads the live position unless the user is dragging or playback is complete, then redraws.
     * With position 15000 and duration 60000 the bar shows 250. It also feeds the owner's quartile
     * and reward countdown logic.
     */
    private void refreshProgress(boolean scheduleNext) {
      if (released.get() || progress == null || time == null) return;
      if (prepared && !userSeeking) {
        durationMs = Math.max(durationMs, safeVideoDuration());
        if (!completed) positionMs = clampToDuration(safeVideoPosition());
      }
      long duration = Math.max(0L, durationMs);
      // The position never exceeds a known duration.
      long position = Math.max(0L, Math.min(positionMs, duration > 0L ? duration : Long.MAX_VALUE));
      int permille = duration <= 0L ? 0 : (int) Math.min(1000L, (position * 1000L) / duration);
      if (!userSeeking) progress.setProgress(permille);
      if (video != null) {
        try {
          // Buffering at 40 percent shows 400, and the buffered mark never falls behind the played
          // mark.
          int buffered = Math.max(permille, Math.min(1000, video.getBufferPercentage() * 10));
          progress.setSecondaryProgress(buffered);
        } catch (Throwable ignored) {}
      }
      String label = formatTime(position) + " / " + formatTime(duration);
      time.setText(label);
      String description = "Video progress, " + seconds(position) + " of " + seconds(duration);
      time.setContentDescription(description);
      progress.setContentDescription(description);
      FuyaoAd current = owner == null ? null : owner.get();
      if (current != null && !current.destroyed.get()) current.onVideoProgress(position, duration);
      // Any queued tick is removed before a new one is posted, so only one update chain runs.
      stopProgressUpdates();
      if (scheduleNext && playRequested && prepared && !completed && main != null) {
        main.postDelayed(progressUpdate, PROGRESS_INTERVAL_MS);
      }
    }

    /**
     * Used while dragging: redraws from the mirrored values without querying the player or
     * notifying the owner, so dragging alone does not fire quartile beacons.
     */
    private void updateTimeAndDescription() {
      if (progress == null || time == null) return;
      long duration = Math.max(0L, durationMs);
      long position = Math.max(0L, Math.min(positionMs, duration > 0L ? duration : Long.MAX_VALUE));
      int permille = duration <= 0L ? 0 : (int) Math.min(1000L, (position * 1000L) / duration);
      progress.setProgress(permille);
      String value = formatTime(position) + " / " + formatTime(duration);
      String description = "Video progress, " + seconds(position) + " of " + seconds(duration);
      time.setText(value);
      time.setContentDescription(description);
      progress.setContentDescription(description);
    }

    private void stopProgressUpdates() {
      if (main != null) main.removeCallbacks(progressUpdate);
    }

    private void applyVolume() {
      MediaPlayer mediaPlayer = player;
      if (released.get() || mediaPlayer == null) return;
      float volume = muted ? 0f : 1f;
      try { mediaPlayer.setVolume(volume, volume); } catch (Throwable ignored) {}
    }

    /**
     * Converts the dragged permille to milliseconds; 500 of a 60000 ms video gives 30000.
     */
    public void onUserProgress(int permille) {
      if (released.get()) return;
      runOnMain(() -> {
        if (released.get() || !userSeeking) return;
        long duration = Math.max(0L, durationMs);
        long position = duration <= 0L ? 0L : duration * Math.max(0, Math.min(1000, permille)) / 1000L;
        positionMs = position;
        completed = duration > 0L && position >= duration;
        updateTimeAndDescription();
      });
    }

    /**
     * Pauses the view directly without clearing playRequested, so no pause beacon fires for a
     * drag.
     */
    public void onUserSeekStart() {
      if (released.get()) return;
      runOnMain(() -> {
        if (released.get()) return;
        userSeeking = true;
        resumeAfterSeek = playRequested || safeIsPlaying();
        if (resumeAfterSeek && prepared) {
          try { video.pause(); } catch (Throwable ignored) {}
        }
        stopProgressUpdates();
      });
    }

    /**
     * Seeks now if prepared or stores the target for onPrepared, then resumes only if playback was
     * active before the drag and the drag did not reach the end.
     */
    public void onUserSeekStop() {
      if (released.get()) return;
      runOnMain(() -> {
        if (released.get()) return;
        userSeeking = false;
        long target = positionMs;
        if (prepared) {
          try { video.seekTo((int) Math.min(Integer.MAX_VALUE, Math.max(0L, target))); } catch (Throwable ignored) {}
        } else {
          pendingSeekMs = target;
        }
        if (resumeAfterSeek && prepared && !completed) {
          try { video.start(); } catch (Throwable ignored) {}
          playRequested = true;
          refreshProgress(true);
        } else {
          refreshProgress(false);
        }
        resumeAfterSeek = false;
        updateVideoDescription();
      });
    }

    /**
     * Runs once; hides the play button and stops playback, after which every other method returns
     * early.
     */
    public void release() {
      if (!released.compareAndSet(false, true)) return;
      stopProgressUpdates();
      if (playPauseControl != null) playPauseControl.setVisibility(View.INVISIBLE);
      try { video.stopPlayback(); } catch (Throwable ignored) {}
    }

    private boolean safeIsPlaying() {
      if (video == null || released.get()) return false;
      try { return video.isPlaying(); } catch (Throwable ignored) { return false; }
    }

    /**
     * Before preparation, or if the view throws, the mirrored position is returned.
     */
    private long safeVideoPosition() {
      if (video == null || !prepared) return positionMs;
      try { return Math.max(0, video.getCurrentPosition()); } catch (Throwable ignored) { return positionMs; }
    }

    private long safeVideoDuration() {
      if (video == null || !prepared) return 0L;
      try { return Math.max(0, video.getDuration()); } catch (Throwable ignored) { return 0L; }
    }

    private long safeDuration(MediaPlayer mediaPlayer) {
      if (mediaPlayer == null) return 0L;
      try { return Math.max(0, mediaPlayer.getDuration()); } catch (Throwable ignored) { return 0L; }
    }

    /**
     * With duration 60000 a target of 75000 becomes 60000; while the duration is unknown only
     * negatives are raised to 0.
     */
    private long clampToDuration(long target) {
      long duration = durationMs;
      long value = Math.max(0L, target);
      return duration > 0L ? Math.min(value, duration) : value;
    }

    /**
     * Runs inline when already on the main thread, so the action finishes before the caller
     * continues; otherwise it is posted.
     */
    private void runOnMain(Runnable action) {
      if (action == null) return;
      if (Looper.myLooper() == Looper.getMainLooper()) action.run();
      else if (main != null) main.post(action);
    }

    private static long seconds(long millis) { return Math.max(0L, millis / 1000L); }

    /**
     * Minutes are not capped at 59, so 125000 ms shows "02:05" and 3725000 ms shows "62:05".
     */
    private static String formatTime(long millis) {
      long total = Math.max(0L, millis / 1000L);
      long minute = total / 60L;
      long second = total % 60L;
      return String.format(Locale.US, "%02d:%02d", minute, second);
    }
  }

  /**
   * Does nothing when the ad has no video controller.
   */
  private void togglePlayback() {
    VideoTemplateVideoController controller = videoController;
    if (controller == null) return;
    if (controller.isPlaying()) controller.pause();
    else controller.play();
  }

  /**
   * Only http and https URLs are fetched, with 3 s connect and 5 s read timeouts; a failed
   * download leaves the grey background, and the bitmap is set only if the ad is still alive on
   * the main thread.
   */
  private ImageView image(String url) {
    ImageView image = new ImageView(context); image.setScaleType(ImageView.ScaleType.FIT_CENTER);
    image.setBackgroundColor(Color.rgb(235, 238, 242)); image.setContentDescription("Advertisement creative");
    if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
      imageExecutor.execute(() -> { HttpURLConnection c = null; try {
        c = (HttpURLConnection) new URL(url).openConnection(); c.setConnectTimeout(3000); c.setReadTimeout(5000);
        final Bitmap b = BitmapFactory.decodeStream(c.getInputStream());
        if (b != null && !destroyed.get()) image.post(() -> { if (!destroyed.get()) image.setImageBitmap(b); });
      } catch (Throwable ignored) {} finally { if (c != null) c.disconnect(); }});
    }
    return image;
  }

  /**
   * Wraps the image in a frame so the ad badge can sit over it.
   */
  private View imageMedia() {
    FrameLayout frame = new FrameLayout(context); frame.setBackgroundColor(Color.rgb(235, 238, 242));
    frame.addView(image(payload.creative.getImageUrl()), new FrameLayout.LayoutParams(-1, -1)); addAdBadge(frame); return frame;
  }

  private void addAdBadge(FrameLayout parent) {
    TextView badge = adBadge(); FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dp(52), dp(28), Gravity.TOP | Gravity.START);
    lp.leftMargin = dp(10); lp.topMargin = dp(10); parent.addView(badge, lp);
  }

  private TextView adBadge() {
    TextView badge = text("广告", 11, Color.WHITE, Typeface.BOLD); badge.setGravity(Gravity.CENTER); badge.setMaxLines(1);
    badge.setBackground(rounded(-1289935056, dp(14))); badge.setContentDescription("Advertisement label"); return badge;
  }

  private ImageButton iconButton(int icon, String description) {
    ImageButton button = new ImageButton(context); button.setImageResource(icon); button.setColorFilter(Color.WHITE);
    button.setBackgroundColor(Color.TRANSPARENT); button.setPadding(dp(11), dp(11), dp(11), dp(11));
    button.setContentDescription(description); button.setTooltipText(description); return button;
  }

  /**
   * Looks the drawable up by name in the app's resources and uses the system gallery icon when the
   * name is blank or not found.
   */
  private static int resolveDrawableId(Context context, String name) {
    if (context == null || name == null || name.trim().isEmpty()) return android.R.drawable.ic_menu_gallery;
    int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    return id == 0 ? android.R.drawable.ic_menu_gallery : id;
  }

  /**
   * Blank CTA text gets the default label. The "Advertisement action:" description prefix is what
   * isButtonView tests for click area 2, so both must change together.
   */
  private TextView ctaButton(boolean compact) {
    TextView button = actionButton(firstNonBlank(payload.creative.getCtaText(), "了解详情"), compact ? 14 : 16,
            compact ? COLOR_CTA_BLUE : COLOR_CTA_ORANGE, compact ? COLOR_CTA_BLUE_PRESSED : COLOR_CTA_ORANGE_PRESSED,
            compact ? dp(18) : dp(26));
    button.setContentDescription("Advertisement action: " + button.getText());
    button.setOnClickListener(v -> performClick()); return button;
  }

  private TextView actionButton(String label, int size, int fill, int pressed, int radius) {
    TextView button = text(label, size, Color.WHITE, Typeface.BOLD); button.setGravity(Gravity.CENTER);
    button.setMaxLines(1); button.setEllipsize(TextUtils.TruncateAt.END); button.setPadding(dp(16), 0, dp(16), 0);
    button.setClickable(true); button.setFocusable(true); button.setBackground(buttonBackground(fill, pressed, radius)); return button;
  }

  /**
   * A StateListDrawable uses the first state that matches, so the empty default state must be
   * added last or it would hide the pressed look.
   */
  private StateListDrawable buttonBackground(int fill, int pressed, int radius) {
    StateListDrawable drawable = new StateListDrawable();
    drawable.addState(new int[] { android.R.attr.state_pressed }, rounded(pressed, radius));
    drawable.addState(new int[] { android.R.attr.state_focused }, rounded(pressed, radius));
    drawable.addState(new int[] {}, rounded(fill, radius)); return drawable;
  }

  private GradientDrawable rounded(int color, int radiusPx) {
    GradientDrawable background = new GradientDrawable(); background.setColor(color); background.setCornerRadius(radiusPx); return background;
  }

  /**
   * Defaults to at most two lines and no font padding; callers narrow the line count where needed.
   */
  private TextView text(String value, int sp, int color, int style) {
    TextView text = new TextView(context); text.setText(value == null ? "" : value); text.setTextSize(sp);
    text.setTextColor(color); text.setTypeface(Typeface.DEFAULT, style); text.setIncludeFontPadding(false);
    text.setLetterSpacing(0f); text.setMaxLines(2); return text;
  }

  private void hideIfBlank(TextView text) {
    CharSequence value = text.getText(); if (value == null || value.toString().trim().isEmpty()) text.setVisibility(View.GONE);
  }

  private LinearLayout.LayoutParams margins(int w, int h, int l, int t, int r, int b) {
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h); lp.setMargins(dp(l), dp(t), dp(r), dp(b)); return lp;
  }

  /**
   * Rounds to the nearest pixel, so 16 dp at density 2.75 becomes 44 px.
   */
  private int dp(int value) { return Math.round(value * context.getResources().getDisplayMetrics().density); }

  /**
   * Returns the first value that is not blank, trimmed, or an empty string when none qualifies.
   */
  private static String firstNonBlank(String... values) {
    if (values == null) return "";
    for (String value : values) if (value != null && !value.trim().isEmpty()) return value.trim(); return "";
  }

  /**
   * When both measure specs carry a size, the view takes exactly the size it is given instead of
   * the video's aspect ratio; with an unspecified dimension it measures normally.
   */
  public static final class FillVideoView extends VideoView {
    public FillVideoView(Context context) { super(context); }

    @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
      int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
      if (widthMode == 0 || heightMode == 0) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        return;
      }
      setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec),
          View.MeasureSpec.getSize(heightMeasureSpec));
    }
  }

  /**
   * A URL of only spaces counts as no video.
   */
  private boolean hasVideo() {
    return payload.creative.getVideoUrl() != null && !payload.creative.getVideoUrl().trim().isEmpty();
  }

  /**
   * Attaches a listener to every view in the tree, recursively. It records down and up points
   * relative to the ad root's screen position and returns false so the touch still reaches click
   * handlers. If both raw coordinates are 0 it uses the view-local point.
   */
  private void installTouchCapture(View root) {
    if (root == null) return;
    root.setOnTouchListener((v, event) -> {
      if (event == null) return false;
      if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_UP) {
        int[] location = new int[] { 0, 0 };
        try { if (view != null) view.getLocationOnScreen(location); } catch (Throwable ignored) {}
        int x = Math.round(event.getRawX() - location[0]);
        int y = Math.round(event.getRawY() - location[1]);
        if (event.getRawX() == 0f && event.getRawY() == 0f) {
          x = Math.round(event.getX());
          y = Math.round(event.getY());
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
          lastDownX = x;
          lastDownY = y;
          lastDownTimeMs = System.currentTimeMillis();
          // The view that receives the down event decides whether the touch counts as a button
          // press.
          lastClickArea = isButtonView(v) ? 2 : 1;
        } else {
          lastUpX = x;
          lastUpY = y;
          lastUpTimeMs = System.currentTimeMillis();
        }
      }
      return false;
    });
    if (root instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) root;
      for (int i = 0, count = group.getChildCount(); i < count; i++) installTouchCapture(group.getChildAt(i));
    }
  }

  private static boolean isButtonView(View view) {
    if (view == null) return false;
    CharSequence description = view.getContentDescription();
    return description != null && description.toString().startsWith("Advertisement action:");
  }

  /**
   * The timestamp is the last lift time, or now when no touch was captured.
   */
  private AdEvent clickEvent() {
    return AdEvent.builder(AdEventType.CLICK)
        .timestampMs(lastUpTimeMs > 0L ? lastUpTimeMs : System.currentTimeMillis())
        .putExtra("x", lastDownX)
        .putExtra("y", lastDownY)
        .putExtra("downX", lastDownX)
        .putExtra("downY", lastDownY)
        .putExtra("upX", lastUpX)
        .putExtra("upY", lastUpY)
        .putExtra("downTime", lastDownTimeMs)
        .putExtra("upTime", lastUpTimeMs)
        .putExtra("clickArea", lastClickArea)
        .build();
  }

  /**
   * Folds a host-reported click into the stored touch state: downX falls back to x and upX also to
   * x, while -999 values leave stored ones untouched. The lift time defaults to the event
   * timestamp and negative click areas are ignored.
   */
  private void copyClickCoordinates(AdEvent event) {
    if (event == null || event.getType() != AdEventType.CLICK) return;
    int fallbackX = eventInt(event, "x", -999);
    int x = eventInt(event, "downX", fallbackX);
    if (x != -999) lastDownX = x;
    int fallbackY = eventInt(event, "y", -999);
    int y = eventInt(event, "downY", fallbackY);
    if (y != -999) lastDownY = y;
    int currentUpX = eventInt(event, "upX", fallbackX);
    if (currentUpX != -999) lastUpX = currentUpX;
    int currentUpY = eventInt(event, "upY", fallbackY);
    if (currentUpY != -999) lastUpY = currentUpY;
    long downTime = eventLong(event, "downTime", -999L);
    long upTime = eventLong(event, "upTime", event.getTimestampMs());
    if (downTime > 0L) lastDownTimeMs = downTime;
    if (upTime > 0L) lastUpTimeMs = upTime;
    int area = eventInt(event, "clickArea", -999);
    if (area >= 0) lastClickArea = area;
  }

  /**
   * Sends one JSON POST per URL with every value as a string; sid and creative_id come from the
   * template's query, -999 when absent, and the URL itself is still macro-expanded. The flag is
   * consumed before the network and URL checks, so a skipped attempt still uses up the single
   * chance.
   */
  private void trackClickArea(AdEvent event) {
    List<String> urls = trackingUrls("click_area_report_urls");
    if (!clickAreaTracked.compareAndSet(false, true)) {
      debugTracking("fuyao_tracking_skipped", trackingContext("click_area_report_urls")
          + " reason=duplicate_event");
      return;
    }
    if (network == null) {
      debugTrackingWarn("fuyao_tracking_skipped", trackingContext("click_area_report_urls")
          + " reason=network_unavailable urlCount=" + urls.size());
      return;
    }
    if (urls.isEmpty()) {
      debugTracking("fuyao_tracking_skipped", trackingContext("click_area_report_urls")
          + " reason=field_missing_or_empty urlCount=0");
      return;
    }
    int width = actualWidth();
    int height = actualHeight();
    int sld = eventInt(event, "sld", 0);
    String clickElement = eventString(event, "clickElement", lastClickArea == 2 ? "button" : "other");
    debugTracking("fuyao_tracking_trigger", trackingContext("click_area_report_urls")
        + " eventType=CLICK urlCount=" + urls.size());
    for (int i = 0; i < urls.size(); i++) {
      String template = urls.get(i);
      final int index = i;
      try {
        Uri parsed = Uri.parse(template);
        JSONObject body = new JSONObject();
        body.put("sld", String.valueOf(sld));
        body.put("width", String.valueOf(width));
        body.put("height", String.valueOf(height));
        body.put("down_x", String.valueOf(lastDownX));
        body.put("down_y", String.valueOf(lastDownY));
        body.put("up_x", String.valueOf(lastUpX));
        body.put("up_y", String.valueOf(lastUpY));
        body.put("click_element", clickElement);
        body.put("sid", firstNonBlank(parsed.getQueryParameter("sid"), "-999"));
        body.put("creative_id", firstNonBlank(parsed.getQueryParameter("creative_id"), "-999"));
        String url = resolveMacros(template, event);
        long callStartElapsed = SystemClock.elapsedRealtime();
        debugTracking("fuyao_tracking_request", trackingContext("click_area_report_urls")
            + " eventType=CLICK urlIndex=" + i
            + " urlCount=" + urls.size() + " method=POST url=" + url + " body=" + body);
        // No extra headers and a 3 s timeout; the callbacks only log the outcome.
        network.postJson(url, Collections.emptyMap(), body.toString(), 3000L,
            new NetworkCallback() {
          @Override public void onSuccess(NetworkResponse response) {
            String summary = trackingContext("click_area_report_urls")
                + " eventType=CLICK urlIndex=" + index + " urlCount=" + urls.size()
                + " method=POST code=" + (response == null ? "null" : response.getCode())
                + " successful=" + (response != null && response.isSuccessful())
                + " durationMs=" + elapsedSince(callStartElapsed) + " url=" + url;
            if (response == null || !response.isSuccessful()) {
              debugTrackingWarn("fuyao_tracking_response", summary);
            } else {
              debugTracking("fuyao_tracking_response", summary);
            }
          }
          @Override public void onFailure(Throwable error) {
            debugTrackingWarn("fuyao_tracking_failed", trackingContext("click_area_report_urls")
                + " eventType=CLICK urlIndex=" + index + " urlCount=" + urls.size()
                + " method=POST durationMs=" + elapsedSince(callStartElapsed)
                + " error=" + describe(error) + " url=" + url);
          }
        });
      } catch (Throwable error) {
        debugTrackingWarn("fuyao_tracking_failed", trackingContext("click_area_report_urls")
            + " eventType=CLICK urlIndex=" + i + " urlCount=" + urls.size()
            + " method=POST error=" + describe(error));
      }
    }
  }

  /**
   * A missing flag skips the report instead of sending it unguarded.
   */
  private void trackOnce(String field, AdEvent event, AtomicBoolean tracked) {
    if (tracked == null) {
      debugTrackingWarn("fuyao_tracking_skipped", trackingContext(field)
          + " reason=dedup_marker_missing");
      return;
    }
    if (!tracked.compareAndSet(false, true)) {
      debugTracking("fuyao_tracking_skipped", trackingContext(field)
          + " reason=duplicate_event");
      return;
    }
    track(field, event);
  }

  private void trackVideoEnd(AdEvent event) {
    if (!videoEndTracked.compareAndSet(false, true)) return;
    track("video_end_notice_urls", event);
  }

  /**
   * Opens a playback segment, recording its start position and whether it began at zero. The start
   * beacon, and a mute beacon when the video starts muted as it does by default, fire only on the
   * first play.
   */
  private void trackVideoPlay(AdEvent event) {
    videoStatus = 0;
    if (videoViewSegmentOpen.compareAndSet(false, true)) {
      videoBeginPositionMs = lastVideoPositionMs;
      videoStartedFromFirstFrame = lastVideoPositionMs <= 0L;
      videoPlayedLastFrame = false;
    }
    if (videoStartTracked.compareAndSet(false, true)) {
      track("video_start_notice_urls", event);
      VideoTemplateVideoController controller = videoController;
      if (controller != null && controller.isMuted()) {
        track("video_mute_notice_urls", event);
      }
    }
  }

  /**
   * A seek that jumps from 0 to 80 percent fires all three quartile beacons in one call, in order.
   * The reward countdown rounds up: duration 30000 and position 12400 give 18 seconds.
   */
  private void onVideoProgress(long positionMs, long durationMs) {
    lastVideoPositionMs = Math.max(0L, positionMs);
    lastVideoDurationMs = Math.max(lastVideoDurationMs, Math.max(0L, durationMs));
    if (durationMs > 0L) {
      double fraction = Math.max(0d, Math.min(1d, (double) positionMs / durationMs));
      if (fraction >= 0.25d && firstQuartile.compareAndSet(false, true)) {
        track("video_first_quartile_notice_urls");
      }
      if (fraction >= 0.5d && midpoint.compareAndSet(false, true)) {
        track("video_midpoint_notice_urls");
      }
      if (fraction >= 0.75d && thirdQuartile.compareAndSet(false, true)) {
        track("video_third_quartile_notice_urls");
      }
    }
    if (type == AdType.REWARD_VIDEO && rewardStatus != null && !reward.get() && durationMs > 0L) {
      long remainingSeconds = Math.max(0L, (durationMs - positionMs + 999L) / 1000L);
      rewardStatus.setText(String.format(Locale.CHINA, "%d秒后领取奖励", remainingSeconds));
    }
  }

  /**
   * Runs once and reads the controller's final position and duration. The reward is granted only
   * for rewarded ads with a live callback, so if none is attached the reward flag stays unset.
   */
  private void handleVideoComplete() {
    if (!videoCompleted.compareAndSet(false, true)) return;
    videoStatus = 0;
    videoPlayedLastFrame = true;
    VideoTemplateVideoController controller = videoController;
    lastVideoPositionMs = controller == null ? lastVideoPositionMs : controller.getPositionMs();
    controller = videoController;
    lastVideoDurationMs = controller == null ? lastVideoDurationMs : controller.getDurationMs();
    trackVideoEnd(AdEvent.builder(AdEventType.VIDEO_COMPLETE).build());
    trackVideoView(AdEvent.builder(AdEventType.VIDEO_COMPLETE).build(), true, 0);
    AdapterShowCallback listener = callback;
    if (listener != null && !destroyed.get()) {
      listener.onVideoComplete();
      if (type == AdType.REWARD_VIDEO && reward.compareAndSet(false, true)) {
        if (rewardStatus != null) rewardStatus.setText("已获得奖励");
        listener.onReward(new RewardInfo(rewardName, rewardAmount, true,
                Collections.singletonMap("source", source.getSource())));
      }
    }
  }

  /**
   * With status 2 the view report can use the single fallback even if no segment is open.
   */
  private void handleVideoError() {
    videoStatus = 2;
    trackVideoView(AdEvent.builder(AdEventType.VIDEO_CLOSE)
            .putExtra("status", 2).build(), false, 2);
  }

  /**
   * Closes an open segment; without one, only a non-zero status can report, and only once. A pause
   * closes the segment with status 0, so a later close with status 0 is skipped.
   */
  private void trackVideoView(AdEvent event, boolean forceFullView, int status) {
    boolean openSegment = videoViewSegmentOpen.compareAndSet(true, false);
    boolean fallback = !openSegment && status != 0
            && videoViewFallbackTracked.compareAndSet(false, true);
    if (!openSegment && !fallback) {
      debugTracking("fuyao_tracking_skipped", trackingContext("video_view_urls")
          + " reason=no_active_playback_segment");
      return;
    }
    if (status != 0) videoStatus = status;
    if (forceFullView) videoPlayedLastFrame = true;
    track("video_view_urls", event);
  }

  /**
   * Checks phase, then fuyaoEvent, then status, and matches the first non-empty value exactly,
   * ignoring case.
   */
  private boolean isPhase(AdEvent event, String... values) {
    String phase = eventString(event, "phase", "");
    if (phase.isEmpty()) phase = eventString(event, "fuyaoEvent", "");
    if (phase.isEmpty()) phase = eventString(event, "status", "");
    phase = phase.toLowerCase(Locale.ROOT);
    if (phase.isEmpty()) return false;
    for (String value : values) {
      if (value != null && phase.equals(value.toLowerCase(Locale.ROOT))) return true;
    }
    return false;
  }

  /**
   * Numbers are truncated, so 12.7 gives 12; strings must parse as whole numbers, so "12.7"
   * returns the fallback.
   */
  private static int eventInt(AdEvent event, String key, int fallback) {
    if (event == null || event.getExtra() == null) return fallback;
    Object value = event.getExtra().get(key);
    if (value instanceof Number) return ((Number) value).intValue();
    if (value != null) {
      try { return Integer.parseInt(String.valueOf(value)); } catch (NumberFormatException ignored) {}
    }
    return fallback;
  }

  private static long eventLong(AdEvent event, String key, long fallback) {
    if (event == null || event.getExtra() == null) return fallback;
    Object value = event.getExtra().get(key);
    if (value instanceof Number) return ((Number) value).longValue();
    if (value != null) {
      try { return Long.parseLong(String.valueOf(value)); } catch (NumberFormatException ignored) {}
    }
    return fallback;
  }

  private static String eventString(AdEvent event, String key, String fallback) {
    if (event == null || event.getExtra() == null) return fallback;
    Object value = event.getExtra().get(key);
    if (value == null) return fallback;
    String text = String.valueOf(value).trim();
    return text.isEmpty() ? fallback : text;
  }

  /**
   * Blank or missing values return the fallback.
   */
  private static String requestString(AdRequest request, String key, String fallback) {
    Object value = request == null ? null : request.getExtra().get(key);
    String text = value == null ? "" : String.valueOf(value).trim();
    return text.isEmpty() ? fallback : text;
  }

  /**
   * Any supplied number is raised to at least 1, so "0" gives 1, while text that does not parse
   * returns the fallback.
   */
  private static int requestInt(AdRequest request, String key, int fallback) {
    Object value = request == null ? null : request.getExtra().get(key);
    if (value instanceof Number) return Math.max(1, ((Number) value).intValue());
    if (value != null) {
      try { return Math.max(1, Integer.parseInt(String.valueOf(value))); } catch (NumberFormatException ignored) {}
    }
    return fallback;
  }

  /**
   * Uses the laid-out width when there is one, then the requested width in pixels, then 0.
   */
  private int actualWidth() {
    View current = view;
    return current != null && current.getWidth() > 0
            ? current.getWidth()
            : requestWidthPx(context.getResources().getDisplayMetrics().density);
  }

  private int actualHeight() {
    View current = view;
    return current != null && current.getHeight() > 0
            ? current.getHeight()
            : requestHeightPx(context.getResources().getDisplayMetrics().density);
  }

  /**
   * Density is floored at 1, so a 320 dp request gives 640 px at density 2 and 320 px at density
   * 0.75.
   */
  private int requestWidthPx(float density) {
    return request != null && request.getWidthDp() != null
            ? Math.round(request.getWidthDp() * Math.max(1f, density))
            : 0;
  }

  private int requestHeightPx(float density) {
    return request != null && request.getHeightDp() != null
            ? Math.round(request.getHeightDp() * Math.max(1f, density))
            : 0;
  }

  /**
   * Keeps -999 for negative input and otherwise converts pixels to dp, so 300 px at density 2
   * gives 150.
   */
  private static int logical(int value, float density) {
    if (value < 0) return -999;
    if (density <= 0f) return value;
    return Math.round(value / density);
  }

  /**
   * Lists the schemes that open refuses to launch, compared after trimming and lower-casing.
   */
  private static boolean isUnsafeScheme(String scheme) {
    String value = scheme == null ? "" : scheme.trim().toLowerCase(Locale.ROOT);
    return "javascript".equals(value) || "data".equals(value) || "file".equals(value)
            || "content".equals(value) || "about".equals(value);
  }

  /**
   * Runs once per ad. An unfinished video is reported as skipped before the close beacon. The
   * later pause finds the segment already closed, so it adds no second view report, though its
   * pause beacon can still fire. Listeners run before the view is detached.
   */
  private void closeAd(boolean videoContext) {
    if (destroyed.get() || !close.compareAndSet(false, true)) return;
    if (videoContext && !videoCompleted.get() && videoSkipped.compareAndSet(false, true)) {
      trackVideoView(AdEvent.builder(AdEventType.VIDEO_CLOSE).build(), false, videoStatus);
      track("video_skip_notice_urls");
    }
    trackOnce("close", AdEvent.builder(AdEventType.CLOSE).build(), channelCloseTracked);
    if (rewardExitDialog != null) rewardExitDialog.dismiss();
    rewardExitDialog = null;
    VideoTemplateVideoController controller = videoController;
    if (controller != null) controller.pause();
    AdapterShowCallback listener = callback;
    if (listener != null) {
      if (videoContext) listener.onVideoClose();
      listener.onClose();
    }
    if (view != null && view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
  }

  /**
   * Closes at once when the reward is earned or the activity is gone; otherwise it pauses and asks
   * for confirmation, ignoring taps while the dialog is showing.
   */
  private void requestRewardClose() {
    if (destroyed.get() || close.get()) return;
    if (reward.get()) { closeAd(true); return; }
    Activity activity = activityRef.get();
    if (activity == null || activity.isFinishing() || activity.isDestroyed()) { closeAd(true); return; }
    if (rewardExitDialog != null && rewardExitDialog.isShowing()) return;
    VideoTemplateVideoController controller = videoController;
    if (controller != null) controller.pause();
    rewardExitDialog = createRewardExitDialog(activity);
    rewardExitDialog.show();
    // Styling runs after show so the size set on the window applies to the shown dialog.
    styleRewardExitDialog(rewardExitDialog);
  }

  /**
   * Continue dismisses and resumes, exit dismisses and closes, and cancelling by back or outside
   * tap resumes playback.
   */
  private AlertDialog createRewardExitDialog(Activity activity) {
    String message = "再看" + remainingRewardSeconds() + "秒可领取奖励";
    LinearLayout content = new LinearLayout(activity);
    content.setOrientation(LinearLayout.VERTICAL); content.setGravity(Gravity.CENTER_HORIZONTAL);
    content.setPadding(dp(28), dp(40), dp(28), dp(24)); content.setBackground(rounded(Color.WHITE, dp(24)));
    content.setContentDescription("Reward exit confirmation");
    TextView text = text(message, 18, 0xFF6F7682, Typeface.NORMAL);
    text.setGravity(Gravity.CENTER); text.setMaxLines(2);
    text.setContentDescription("Reward exit message: " + message);
    content.addView(text, new LinearLayout.LayoutParams(-1, -2));
    TextView keep = actionButton("继续观看", 16, COLOR_CTA_ORANGE, COLOR_CTA_ORANGE_PRESSED, dp(26));
    keep.setContentDescription("Continue watching rewarded advertisement");
    content.addView(keep, margins(-1, dp(52), 0, 36, 0, 0));
    TextView exit = text("坚持退出", 16, 0xFF494E56, Typeface.NORMAL);
    exit.setGravity(Gravity.CENTER); exit.setMaxLines(1); exit.setClickable(true); exit.setFocusable(true);
    exit.setBackground(buttonBackground(Color.TRANSPARENT, 0x0D000000, dp(8)));
    exit.setContentDescription("Exit rewarded advertisement");
    content.addView(exit, margins(-1, dp(48), 0, 8, 0, 0));
    AlertDialog dialog = new AlertDialog.Builder(activity).setView(content).create();
    keep.setOnClickListener(v -> { dialog.dismiss(); if (videoController != null) videoController.play(); });
    exit.setOnClickListener(v -> { dialog.dismiss(); closeAd(true); });
    dialog.setOnCancelListener(d -> { if (videoController != null) videoController.play(); });
    // Clears the field only if it still refers to this dialog, so a newer dialog is not lost.
    dialog.setOnDismissListener(d -> { if (rewardExitDialog == dialog) rewardExitDialog = null; });
    return dialog;
  }

  /**
   * A transparent window lets the rounded content show; width is 360 dp or the screen width minus
   * 48 dp, whichever is smaller.
   */
  private void styleRewardExitDialog(AlertDialog dialog) {
    Window window = dialog == null ? null : dialog.getWindow();
    if (window == null) return;
    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    int availableWidth = context.getResources().getDisplayMetrics().widthPixels - dp(48);
    int width = Math.min(dp(360), availableWidth);
    if (width > 0) window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  /**
   * Returns 18 while the duration is unknown; otherwise it rounds up with a floor of 1, so 29500
   * ms remaining gives 30.
   */
  private int remainingRewardSeconds() {
    if (videoController == null || videoController.getDurationMs() <= 0L) return 18;
    return (int) Math.max(1L, (videoController.getDurationMs() - videoController.getPositionMs() + 999L) / 1000L);
  }

  /**
   * Starts once. Each second the label counts down; the fifth tick, five seconds after show,
   * closes the ad, and a close or destroy stops the chain.
   */
  private void startSplashCountdown() {
    if (splashStarted || destroyed.get() || splashSkip == null) return;
    splashStarted = true;
    final int[] value = new int[] { 5 };
    splashCountdown = new Runnable() { @Override public void run() {
      if (destroyed.get() || close.get()) return; value[0]--;
      if (value[0] <= 0) closeAd(hasVideo());
      else { if (splashSkip != null) splashSkip.setText("跳过 " + value[0]); main.postDelayed(this, 1000L); }
    }};
    main.postDelayed(splashCountdown, 1000L);
  }

  /**
   * Full-screen types, or a null target, report exposure at once. Inline ads are polled every 100
   * ms and need at least half of their area visible without a break for 1000 ms; dropping below
   * half restarts the timer.
   */
  private void startVisibilityTracking(View target) {
    if (target == null || type == AdType.SPLASH || type == AdType.INTERSTITIAL || type == AdType.REWARD_VIDEO) {
      if (impression.compareAndSet(false, true)) {
        notifyExpose();
        AdapterShowCallback listener = callback; if (listener != null) listener.onExpose();
      }
      return;
    }
    if (visibilityCheck != null) main.removeCallbacks(visibilityCheck);
    final long[] firstVisible = new long[] { 0L };
    visibilityCheck = new Runnable() { @Override public void run() {
      if (destroyed.get() || impression.get()) return;
      boolean visible50 = visibleFraction(target) >= 0.5f;
      if (visible50) {
        long now = SystemClock.elapsedRealtime();
        if (firstVisible[0] == 0L) firstVisible[0] = now;
        if (now - firstVisible[0] >= IMPRESSION_DURATION_MS) {
          if (impression.compareAndSet(false, true)) {
            notifyExpose(); AdapterShowCallback listener = callback; if (listener != null) listener.onExpose();
          }
          return;
        }
      } else firstVisible[0] = 0L;
      main.postDelayed(this, 100L);
    }};
    main.post(visibilityCheck);
  }

  /**
   * Areas are multiplied as longs so large views cannot overflow; a 1080 by 600 view with 1080 by
   * 300 visible gives 0.5.
   */
  private float visibleFraction(View target) {
    if (target == null || !target.isShown() || target.getWidth() <= 0 || target.getHeight() <= 0) return 0f;
    if (target.getAlpha() <= 0f) return 0;
    Rect rect = new Rect(); if (!target.getGlobalVisibleRect(rect)) return 0;
    long visible = (long) rect.width() * rect.height(); long total = (long) target.getWidth() * target.getHeight();
    if (total <= 0L) return 0; return Math.min(1f, (float) visible / (float) total);
  }

  private void notifyExpose() {
    trackOnce("imp_notice_urls", AdEvent.builder(AdEventType.IMPRESSION).build(), channelImpressionTracked);
  }

  /**
   * Action type 1 reports a download start and opens the download URL; 3 and 7 try the deep link
   * with landing_page as fallback; 8 tries quick_url first; 2 prefers landing_page; anything else
   * opens the creative's landing URL.
   */
  private void openLanding() {
    int actionType = payload.actionType;
    String fallback = extraString("landing_page");
    switch (actionType) {
      case 1:
        trackOnce("download_start_notice_urls", AdEvent.builder(AdEventType.DOWNLOAD)
                .putExtra("phase", "start").build(), downloadStartTracked);
        open(firstNonBlank(extraString("download_url"), payload.creative.getLandingUrl()));
        break;
      case 3:
      case 7:
        notifyAppInstalledIfNeeded();
        openDeepLinkWithFallback(extraString("deeplink_url"), fallback);
        break;
      case 8: {
        if (!open(extraString("quick_url"))) {
          open(fallback);
        }
        break;
      }
      case 2:
        open(firstNonBlank(fallback, payload.creative.getLandingUrl()));
        break;
      default:
        open(payload.creative.getLandingUrl());
        break;
    }
  }

  /**
   * A blank deep link is reported as failed with reason 3 and opens the fallback. Success only
   * means the launch did not throw.
   */
  private void openDeepLinkWithFallback(String deepLink, String fallback) {
    if (deepLink == null || deepLink.trim().isEmpty()) {
      trackOnce("dpfail_notice_urls", deepLinkEvent(1, 3), dpFailTracked);
      open(fallback);
      return;
    }
    trackOnce("dp_attempt_notice_urls", deepLinkEvent(-999, -999), dpAttemptTracked);
    if (open(deepLink)) {
      trackOnce("dpsuccess_notice_urls", deepLinkEvent(0, 0), dpSuccessTracked);
      return;
    }
    // Reason 2: target app missing; 3: other failure.
    int reason = isTargetPackageInstalled() ? 3 : 2;
    trackOnce("dpfail_notice_urls", deepLinkEvent(1, reason), dpFailTracked);
    open(fallback);
  }

  /**
   * Returns false for blank input, a missing or rejected scheme, or any exception such as no app
   * handling the intent. intent: URIs lose their explicit component and URI grant flags, and every
   * launch is marked browsable and started in a new task.
   */
  private boolean open(String url) {
    if (url == null || url.trim().isEmpty()) return false;
    try {
      String target = url.trim();
      Uri uri = Uri.parse(target);
      String scheme = uri.getScheme();
      if (scheme == null || scheme.trim().isEmpty() || isUnsafeScheme(scheme)) return false;
      Intent intent;
      if ("intent".equalsIgnoreCase(scheme)) {
        intent = Intent.parseUri(target, Intent.URI_INTENT_SCHEME);
        intent.setComponent(null);
        Intent selector = intent.getSelector();
        if (selector != null) {
          selector.addCategory(Intent.CATEGORY_BROWSABLE);
          selector.setComponent(null);
        }
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
      } else {
        intent = new Intent(Intent.ACTION_VIEW, uri);
      }
      intent.addCategory(Intent.CATEGORY_BROWSABLE);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); context.startActivity(intent); return true;
    }
    catch (Throwable ignored) { return false; }
  }

  /**
   * Fires only for deep-link action types, and only when the target package is found on the
   * device.
   */
  private void notifyAppInstalledIfNeeded() {
    boolean deeplink = payload.actionType == 3 || payload.actionType == 7;
    if (!deeplink || !isTargetPackageInstalled()) return;
    trackOnce("app_installed_notice_urls", AdEvent.builder(AdEventType.CLICK)
            .putExtra("appInstalled", 1).build(), appInstalledTracked);
  }

  /**
   * Missing keys give an empty string, never "null".
   */
  private String extraString(String key) {
    Object value = payload.creative.getExtra().get(key);
    return value == null ? "" : String.valueOf(value).trim();
  }

  /**
   * Tries three extra keys for the package name; a lookup that throws, as it does for an unknown
   * package, counts as not installed.
   */
  private boolean isTargetPackageInstalled() {
    String packageName = firstNonBlank(extraString("app_package"), extraString("appPackage"),
            extraString("package_name"));
    if (packageName.isEmpty() || context == null) return false;
    try { context.getPackageManager().getPackageInfo(packageName, 0); return true; }
    catch (Throwable ignored) { return false; }
  }

  /**
   * Does nothing unless the video is full screen. It swaps the video back for the black filler
   * view at its saved index and then resets all saved state.
   */
  private void restoreVideoFullscreen() {
    if (videoFullscreenLayer == null) return;
    if (videoFullscreenTarget != null && videoFullscreenTarget.getParent() == videoFullscreenLayer) {
      videoFullscreenLayer.removeView(videoFullscreenTarget);
    }
    if (videoFullscreenLayer.getParent() instanceof ViewGroup) {
      ((ViewGroup) videoFullscreenLayer.getParent()).removeView(videoFullscreenLayer);
    }
    if (videoOriginalParent != null && videoFullscreenTarget != null) {
      if (videoPlaceholder != null && videoPlaceholder.getParent() == videoOriginalParent) {
        videoOriginalParent.removeView(videoPlaceholder);
      }
      // The saved index is clamped to the parent's current child count, so an index of 3 with 2
      // children inserts at 2.
      int index = Math.max(0, Math.min(videoOriginalIndex, videoOriginalParent.getChildCount()));
      videoOriginalParent.addView(videoFullscreenTarget, index, videoOriginalParams);
    }
    if (videoFullscreenControl != null) {
      videoFullscreenControl.setContentDescription("Enter full screen video");
      videoFullscreenControl.setTooltipText("Enter full screen video");
    }
    videoFullscreenLayer = null; videoOriginalParent = null; videoOriginalParams = null;
    videoFullscreenTarget = null; videoPlaceholder = null; videoOriginalIndex = -1;
    videoFullscreenControl = null;
  }

  /**
   * A second call restores the video. Entering needs a live activity and an attached video root. A
   * black filler keeps the original layout slot, and the full-screen beacon fires on every entry.
   */
  private void toggleVideoFullscreen(View root, ImageButton control) {
    if (videoFullscreenLayer != null) { restoreVideoFullscreen(); return; }
    Activity activity = activityRef.get();
    if (activity == null || activity.isFinishing() || activity.isDestroyed() || !(root.getParent() instanceof ViewGroup)) return;
    ViewGroup host = (ViewGroup) activity.findViewById(android.R.id.content); if (host == null) return;
    videoOriginalParent = (ViewGroup) root.getParent(); videoOriginalIndex = videoOriginalParent.indexOfChild(root);
    videoOriginalParams = root.getLayoutParams(); videoFullscreenTarget = root; videoFullscreenControl = control;
    videoPlaceholder = new View(context); videoPlaceholder.setBackgroundColor(Color.BLACK);
    videoOriginalParent.removeView(root); videoOriginalParent.addView(videoPlaceholder, videoOriginalIndex, videoOriginalParams);
    videoFullscreenLayer = new FrameLayout(context); videoFullscreenLayer.setBackgroundColor(Color.BLACK); videoFullscreenLayer.setClickable(true);
    videoFullscreenLayer.addView(root, new FrameLayout.LayoutParams(-1, -1));
    host.addView(videoFullscreenLayer, new ViewGroup.LayoutParams(-1, -1));
    track("video_fullscreen_notice_urls");
    control.setContentDescription("Exit full screen video");
    control.setTooltipText("Exit full screen video");
  }

  /**
   * Formats an error as its class name and message, with "unknown" for a null error or blank
   * message.
   */
  private static String describe(Throwable error) {
    if (error == null) return "unknown";
    String message = error.getMessage();
    return error.getClass().getSimpleName() + ":"
            + (message == null || message.trim().isEmpty() ? "unknown" : message.trim());
  }

  /**
   * Returns 0 for an unset start and never a negative span.
   */
  private static long elapsedSince(long startedElapsed) {
    if (startedElapsed <= 0L) return 0L;
    return Math.max(0L, SystemClock.elapsedRealtime() - startedElapsed);
  }

  private void debugTracking(String event, String message) {
    if (debug) Log.d(LOG_TAG, "event=" + event + " " + message);
  }

  private void debugTrackingWarn(String event, String message) {
    if (debug) Log.w(LOG_TAG, "event=" + event + " " + message);
  }

  /**
   * Prefix for every debug line, so log entries for one ad can be matched by request and slot.
   */
  private String trackingContext(String field) {
    return "requestId=" + requestId
            + " adId=" + (payload == null || payload.creative == null ? "" : firstNonBlank(payload.creative.getAdId()))
            + " source=" + (source == null ? "" : firstNonBlank(source.getSource()))
            + " mediaId=" + (source == null ? "" : firstNonBlank(source.getMediaId()))
            + " sourceSlotId=" + (source == null ? "" : firstNonBlank(source.getSourceSlotId()))
            + " adType=" + type
            + " trackingField=" + firstNonBlank(field);
  }

  /**
   * Lists only fields that have URLs, as "field:count" pairs such as
   * "imp_notice_urls:2,click_notice_urls:1", or "none".
   */
  private String trackingInventory() {
    final String[] fields = new String[] {
        "notice_success_urls", "notice_failed_urls", "imp_notice_urls", "click_notice_urls",
        "click_area_report_urls", "app_installed_notice_urls", "dp_attempt_notice_urls",
        "dpfail_notice_urls", "dpsuccess_notice_urls", "download_start_notice_urls",
        "download_end_notice_urls", "install_start_notice_urls", "install_end_notice_urls",
        "open_notice_urls", "video_view_urls", "video_start_notice_urls",
        "video_first_quartile_notice_urls", "video_midpoint_notice_urls",
        "video_third_quartile_notice_urls", "video_pause_notice_urls",
        "video_continue_notice_urls", "video_fullscreen_notice_urls", "video_skip_notice_urls",
        "video_mute_notice_urls", "video_end_notice_urls", "close"
    };
    StringBuilder builder = new StringBuilder(trackingContext("all")).append(" fields=");
    boolean empty = true;
    for (String field : fields) {
      int count = trackingUrls(field).size();
      if (count <= 0) continue;
      if (!empty) builder.append(',');
      builder.append(field).append(':').append(count);
      empty = false;
    }
    if (empty) builder.append("none");
    return builder.toString();
  }

  /**
   * Accepts an Iterable, a JSONArray, a Java array or a single value; entries are trimmed, null
   * and blank ones dropped, and duplicates removed in first-seen order.
   */
  @SuppressWarnings("unchecked")
  private List<String> trackingUrls(String field) {
    Object raw = payload == null || payload.creative == null
        ? null
        : payload.creative.getExtra().get(field);
    if (raw == null) return Collections.emptyList();
    Set<String> values = new LinkedHashSet<String>();
    if (raw instanceof Iterable<?>) {
      for (Object value : (Iterable<?>) raw) addTrackingUrl(values, value);
    } else if (raw instanceof JSONArray) {
      JSONArray array = (JSONArray) raw;
      for (int i = 0; i < array.length(); i++) addTrackingUrl(values, array.opt(i));
    } else if (raw.getClass().isArray()) {
      int count = Array.getLength(raw);
      for (int i = 0; i < count; i++) addTrackingUrl(values, Array.get(raw, i));
    } else {
      addTrackingUrl(values, raw);
    }
    return new ArrayList<String>(values);
  }

  private static void addTrackingUrl(Set<String> values, Object raw) {
    if (raw == null || raw == JSONObject.NULL) return;
    String url = String.valueOf(raw).trim();
    if (!url.isEmpty()) values.add(url);
  }

  /**
   * Internal beacons pass no event, so macros use the current time and non-click coordinates
   * resolve to -999.
   */
  private void track(String field) {
    track(field, null);
  }

  /**
   * Sends one GET per URL with a 3 s timeout; a failure on one URL is logged and the loop moves on
   * to the rest.
   */
  private void track(String field, AdEvent event) {
    List<String> urls = trackingUrls(field);
    String eventType = event == null || event.getType() == null ? "internal" : event.getType().name();
    if (network == null) {
      debugTrackingWarn("fuyao_tracking_skipped", trackingContext(field) + " eventType=" + eventType
          + " reason=network_unavailable urlCount=" + urls.size());
      return;
    }
    if (urls.isEmpty()) {
      debugTracking("fuyao_tracking_skipped", trackingContext(field) + " eventType=" + eventType
          + " reason=field_missing_or_empty urlCount=0");
      return;
    }
    debugTracking("fuyao_tracking_trigger", trackingContext(field) + " eventType=" + eventType
        + " urlCount=" + urls.size());
    for (int i = 0; i < urls.size(); i++) {
      String template = urls.get(i);
      final int index = i;
      try {
        String resolved = resolveMacros(template, event);
        if (resolved.trim().isEmpty()) {
          debugTrackingWarn("fuyao_tracking_skipped", trackingContext(field) + " eventType=" + eventType
              + " reason=resolved_url_empty urlIndex=" + i);
          continue;
        }
        long callStartElapsed = SystemClock.elapsedRealtime();
        debugTracking("fuyao_tracking_request", trackingContext(field) + " eventType=" + eventType
            + " urlIndex=" + i + " urlCount=" + urls.size() + " method=GET url=" + resolved);
        network.getJson(resolved, 3000L, new NetworkCallback() {
          @Override public void onSuccess(NetworkResponse response) {
            String summary = trackingContext(field) + " eventType=" + eventType
                + " urlIndex=" + index + " urlCount=" + urls.size() + " method=GET code="
                + (response == null ? "null" : response.getCode()) + " successful="
                + (response != null && response.isSuccessful()) + " durationMs="
                + elapsedSince(callStartElapsed) + " url=" + resolved;
            if (response == null || !response.isSuccessful()) {
              debugTrackingWarn("fuyao_tracking_response", summary);
            } else {
              debugTracking("fuyao_tracking_response", summary);
            }
          }
          @Override public void onFailure(Throwable error) {
            debugTrackingWarn("fuyao_tracking_failed", trackingContext(field) + " eventType=" + eventType
                + " urlIndex=" + index + " urlCount=" + urls.size() + " method=GET durationMs="
                + elapsedSince(callStartElapsed) + " error=" + describe(error) + " url=" + resolved);
          }
        });
      } catch (Throwable error) {
        debugTrackingWarn("fuyao_tracking_failed", trackingContext(field) + " eventType=" + eventType
            + " urlIndex=" + i + " urlCount=" + urls.size() + " method=GET error=" + describe(error));
      }
    }
  }

  /**
   * Built as a CLICK event so its URLs pick up the stored touch coordinates.
   */
  private AdEvent deepLinkEvent(int result, int reason) {
    return AdEvent.builder(AdEventType.CLICK)
            .putExtra("dpLink", 1)
            .putExtra("dpResult", result)
            .putExtra("dpReason", reason)
            .build();
  }

  /**
   * Used for __DPLINK__ only when the event carries no dpLink value: 1 when the action type's link
   * is present, 2 otherwise.
   */
  private int defaultDeepLinkMode() {
    switch (payload.actionType) {
      case 3:
      case 7:
        return extraString("deeplink_url").isEmpty() ? 2 : 1;
      case 8:
        return extraString("quick_url").isEmpty() ? 2 : 1;
      default:
        return 2;
    }
  }

  /**
   * Also copies a click event's coordinates into the stored touch state before reading it. Values
   * come from the event first, then stored state, then defaults, and every placeholder left
   * afterwards becomes -999.
   */
  public String resolveMacros(String template, AdEvent event) { String url = template == null ? "" : template;
    long now = event == null ? System.currentTimeMillis() : event.getTimestampMs(); copyClickCoordinates(event);
    boolean isClickEvent = event != null && event.getType() == AdEventType.CLICK;
    // Only CLICK events fall back to the stored touch; other events get -999 unless they carry
    // coordinates.
    int x = eventInt(event, "x", isClickEvent ? lastDownX : -999);
    int y = eventInt(event, "y", isClickEvent ? lastDownY : -999);
    int upX = eventInt(event, "upX", isClickEvent ? lastUpX : -999);
    int upY = eventInt(event, "upY", isClickEvent ? lastUpY : -999);
    int width = actualWidth(); int height = actualHeight(); int[] location = new int[] { 0, 0 };
    View current = view;
    if (current != null) {
      try { current.getLocationOnScreen(location); } catch (Throwable ignored) {}
    }
    // The ad view's screen position is added to local offsets, so location (0, 200) with x 50
    // gives an absolute x of 50 and y 200 plus y; negative input stays -999.
    int adDownX = x < 0 ? -999 : location[0] + x; int adDownY = y < 0 ? -999 : location[1] + y;
    int adUpX = upX < 0 ? -999 : location[0] + upX; int adUpY = upY < 0 ? -999 : location[1] + upY;
    VideoTemplateVideoController controller = videoController;
    long videoPosition = controller == null ? lastVideoPositionMs : controller.getPositionMs();
    controller = videoController;
    long videoDuration = controller == null ? lastVideoDurationMs : controller.getDurationMs();
    // With no measured duration, the creative's declared duration in seconds is used.
    if (videoDuration <= 0L) videoDuration = creativeVideoDurationMs();
    int clickArea = eventInt(event, "clickArea", 1);
    float density = context.getResources().getDisplayMetrics().density; int logicalWidth = density <= 0f ? width : Math.round(width / density);
    int logicalHeight = density <= 0f ? height : Math.round(height / density);
    long downTime = eventLong(event, "downTime", isClickEvent ? lastDownTimeMs : -999L);
    long upTime = eventLong(event, "upTime", isClickEvent ? lastUpTimeMs : -999L);
    // The end time uses the longer of duration and position once the last frame was reached;
    // duration 30000 and position 29800 then give 30.
    int beginTime = eventInt(event, "beginTime", (int) (videoBeginPositionMs / 1000L));
    int endTime = eventInt(event, "endTime", (int) ((videoPlayedLastFrame ? Math.max(videoDuration, videoPosition) :
            videoPosition) / 1000L));
    int scene = eventInt(event, "scene", type == AdType.REWARD_VIDEO || type == AdType.SPLASH ? 2 : 1);
    int videoType = eventInt(event, "videoType", videoSessionType);
    int behavior = eventInt(event, "behavior", videoBehavior);
    int status = eventInt(event, "status", videoStatus);
    int startedFromFirst = eventInt(event, "playFirstFrame", videoStartedFromFirstFrame ? 1 : 0);
    int reachedLastFrame = eventInt(event, "playLastFrame", videoPlayedLastFrame ? 1 : 0);
    // The click id comes from the event, then the creative extras, then -999.
    String clickId = firstNonBlank(eventString(event, "clickId", ""), extraString("clickid"),
            extraString("click_id"), "-999");
    // The price is formatted before encryption, so a clearing price of 9.80 is encrypted as "9.8".
    url = url.replace("__REQ_ID__", requestId).replace("__ADID__", getAdId())
            .replace("__PRICE__", FuyaoPriceCipher.encrypt(formatPrice(clearingPriceFen >= 0d ? clearingPriceFen : payload.price)))
            .replace("__TS__", String.valueOf(now)).replace("__SEC__", String.valueOf(now / 1000L))
            .replace("__DOWN_X__", String.valueOf(x)).replace("__DOWN_Y__", String.valueOf(y))
            .replace("__UP_X__", String.valueOf(upX)).replace("__UP_Y__", String.valueOf(upY))
            .replace("__AD_DOWN_X__", String.valueOf(adDownX)).replace("__AD_DOWN_Y__", String.valueOf(adDownY))
            .replace("__AD_UP_X__", String.valueOf(adUpX)).replace("__AD_UP_Y__", String.valueOf(adUpY))
            .replace("__ABS_DOWN_X__", String.valueOf(adDownX)).replace("__ABS_DOWN_Y__", String.valueOf(adDownY))
            .replace("__ABS_UP_X__", String.valueOf(adUpX)).replace("__ABS_UP_Y__", String.valueOf(adUpY))
            .replace("__DOWN_TIME__", String.valueOf(downTime)).replace("__UP_TIME__", String.valueOf(upTime))
            .replace("__READY_TIME__", String.valueOf(readyTimeMs <= 0L ? responseTimeMs : readyTimeMs))
            .replace("__RESPONSE_TIME__", String.valueOf(now)).replace("__EVENT_MSEC__", String.valueOf(now))
            .replace("__EVENT_SEC__", String.valueOf(now / 1000L)).replace("__WIDTH__", String.valueOf(width))
            .replace("__HEIGHT__", String.valueOf(height)).replace("__REQ_WIDTH__", String.valueOf(requestWidthPx(density)))
            .replace("__REQ_HEIGHT__", String.valueOf(requestHeightPx(density)))
            .replace("__LG_WIDTH__", String.valueOf(logicalWidth)).replace("__LG_HEIGHT__", String.valueOf(logicalHeight))
            .replace("__LG_DOWN_X__", String.valueOf(logical(x, density))).replace("__LG_DOWN_Y__", String.valueOf(logical(y, density)))
            .replace("__LG_UP_X__", String.valueOf(logical(upX, density))).replace("__LG_UP_Y__", String.valueOf(logical(upY, density)))
            .replace("__LG_ABS_DOWN_X__", String.valueOf(logical(adDownX, density)))
            .replace("__LG_ABS_DOWN_Y__", String.valueOf(logical(adDownY, density)))
            .replace("__LG_ABS_UP_X__", String.valueOf(logical(adUpX, density)))
            .replace("__LG_ABS_UP_Y__", String.valueOf(logical(adUpY, density)))
            .replace("__X1__", String.valueOf(location[0])).replace("__Y1__", String.valueOf(location[1]))
            .replace("__X2__", String.valueOf(location[0] + width)).replace("__Y2__", String.valueOf(location[1] + height));
    // __VD__ and __PROGRESS__ both carry the position in milliseconds.
    url = replace(url, new String[] { "__VD__", "__PROGRESS__" }, videoPosition);
    url = url.replace("__PROGRESS_SEC__", String.valueOf(videoPosition / 1000L)).replace("__PROGRESS_PART_TIME__", formatVideoTime(videoPosition))
            .replace("__VIDEO_TIME__", String.valueOf(videoDuration / 1000L)).replace("__BEGIN_TIME__", String.valueOf(beginTime))
            .replace("__END_TIME__", String.valueOf(endTime)).replace("__PLAY_FIRST_FRAME__", String.valueOf(startedFromFirst))
            .replace("__PLAY_LAST_FRAME__", String.valueOf(reachedLastFrame)).replace("__SCENE__", String.valueOf(scene))
            .replace("__TYPE__", String.valueOf(videoType)).replace("__BEHAVIOR__", String.valueOf(behavior))
            .replace("__STATUS__", String.valueOf(status)).replace("__CLICK_ID__", clickId)
            .replace("__CLICKAREA__", String.valueOf(clickArea))
            .replace("__FAILED_CODE__", String.valueOf(eventInt(event, "failedCode", 40001)))
            .replace("__DP_RESULT__", String.valueOf(eventInt(event, "dpResult", -999)))
            .replace("__DP_REASON__", String.valueOf(eventInt(event, "dpReason", -999)))
            .replace("__DPLINK__", String.valueOf(eventInt(event, "dpLink", defaultDeepLinkMode())))
            .replace("__IS_CACHED__", String.valueOf(eventInt(event, "isCached", 0)))
            .replace("__SLD__", String.valueOf(eventInt(event, "sld", 0)))
            .replace("__CB__", String.valueOf(eventInt(event, "callback", 1)))
            .replace("__COST_TIME__", String.valueOf(Math.max(0L, now - responseTimeMs)))
            .replace("__SHOW_TIME__", String.valueOf(shownAtMs <= 0L ? 0L : Math.max(0L, now - shownAtMs)))
            .replace("__MAX_SHOW_RATIO__", String.valueOf(eventInt(event, "maxShowRatio", impression.get() ? 100 : 0)))
            .replace("__X_MAX_ACC__", String.valueOf(eventInt(event, "xMaxAcc", -999)))
            .replace("__Y_MAX_ACC__", String.valueOf(eventInt(event, "yMaxAcc", -999)))
            .replace("__Z_MAX_ACC__", String.valueOf(eventInt(event, "zMaxAcc", -999)))
            .replace("__TURN_X__", String.valueOf(eventInt(event, "turnX", -999)))
            .replace("__TURN_Y__", String.valueOf(eventInt(event, "turnY", -999)))
            .replace("__TURN_Z__", String.valueOf(eventInt(event, "turnZ", -999)))
            .replace("__TURN_TIME__", String.valueOf(eventLong(event, "turnTime", -999L)));
    // Any macro still left unresolved becomes "-999".
    return url.replaceAll("__[A-Z0-9_]+__", "-999");
  }

  /**
   * Replaces every name in the list with the same number.
   */
  private static String replace(String value, String[] names, long number) {
    for (String name : names) value = value.replace(name, String.valueOf(number)); return value;
  }

  /**
   * 3723456 ms gives "01:02:03.456"; negative input counts as 0.
   */
  private static String formatVideoTime(long p) {
    long positive = Math.max(0L, p); long h = positive / 3_600_000L; long m = (positive / 60_000L) % 60L;
    long s = (positive / 1_000L) % 60L; long ms = positive % 1_000L; return String.format(Locale.US, "%02d:%02d:%02d.%03d", h, m, s, ms);
  }

  /**
   * Non-finite or non-positive prices give "0"; otherwise trailing zeros are dropped and plain
   * notation kept, so 12.50 gives "12.5" and 100.0 gives "100" rather than "1E+2".
   */
  private static String formatPrice(double price) {
    if (!Double.isFinite(price) || price <= 0d) return "0";
    return BigDecimal.valueOf(price).stripTrailingZeros().toPlainString();
  }

  /**
   * Encrypts with AES in CBC mode and PKCS5 padding using the constant key and IV bytes in UTF-8,
   * then encodes in URL-safe Base64 without padding or line breaks. A null input gives an empty
   * string, and any exception returns the input unchanged.
   */
  public static final class FuyaoPriceCipher {
    private static final String KEY = "REPLACE_WITH_KEY";
    private static final String IV = "ABCDEF1234567890";
    private static final String ALGORITHM = "AES/CBC/PKCS5Padding";

    private FuyaoPriceCipher() {}

    public static String encrypt(String plaintext) {
      if (plaintext == null) return "";
      try {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        SecretKeySpec key = new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES");
        IvParameterSpec iv = new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8));
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        byte[] encrypted = cipher.doFinal(plaintext.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
      } catch (Throwable ignored) {
        return plaintext;
      }
    }
  }

  /**
   * Reads creative.video.duration from the extras as seconds and returns milliseconds, so 15 gives
   * 15000; a missing or unparsable value gives 0.
   */
  private long creativeVideoDurationMs() {
    Object creative = payload == null || payload.creative == null ? null
        : payload.creative.getExtra().get("creative");
    if (!(creative instanceof Map<?, ?>)) return 0L;
    Object video = ((Map<?, ?>) creative).get("video");
    if (!(video instanceof Map<?, ?>)) return 0L;
    Object duration = ((Map<?, ?>) video).get("duration");
    if (duration instanceof Number) return Math.max(0L, ((Number) duration).longValue() * 1000L);
    try { return Math.max(0L, Long.parseLong(String.valueOf(duration)) * 1000L); }
    catch (Throwable ignored) { return 0L; }
  }
}
