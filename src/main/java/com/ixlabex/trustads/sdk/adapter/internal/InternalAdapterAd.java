/*
 * Wraps a backend-supplied ad payload as an adapter ad. The getters read straight from the
 * payload, while getView and show build one shared view lazily; show lays that view over
 * android.R.id.content for splash, interstitial and reward-video types. Taps on the card or its
 * call-to-action report onClick to the show callback and open the landing URL. The fullscreen
 * close button detaches the view, then reports onReward (reward video only) and onClose, at most
 * once. After destroy, getView returns null, show reports an error and clicks do nothing.
 */
package com.ixlabex.trustads.sdk.adapter.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlabex.trustads.sdk.adapter.api.AdapterCreativeAd;
import com.ixlabex.trustads.sdk.adapter.api.AdapterShowCallback;
import com.ixlabex.trustads.sdk.api.AdCreative;
import com.ixlabex.trustads.sdk.api.AdError;
import com.ixlabex.trustads.sdk.api.AdRequest;
import com.ixlabex.trustads.sdk.api.AdSource;
import com.ixlabex.trustads.sdk.api.AdStage;
import com.ixlabex.trustads.sdk.api.AdType;
import com.ixlabex.trustads.sdk.api.RewardInfo;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A first-party ad loaded from the backend ad contract. Its view shows the creative's title,
 * description and call to action; fullscreen types are laid over the Activity's content and carry a
 * close control. A tap opens the landing page.
 */
final class InternalAdapterAd implements AdapterCreativeAd {
    private final Context context;
    private final AdSource source;
    private final AdType adType;
    private final InternalAdPayload payload;
    private final AdRequest request;
    /**
     * Set once by destroy; getView, show, performClick and close check it so the ad stays inert
     * afterwards.
     */
    private final AtomicBoolean destroyed = new AtomicBoolean();
    /**
     * Guards close so the reward and onClose are reported at most once even if the close button is
     * tapped repeatedly.
     */
    private final AtomicBoolean closed = new AtomicBoolean();
    /**
     * Set by show; until then clicks still open the landing page but report no onClick.
     */
    private AdapterShowCallback callback;
    /**
     * Built lazily and reused by getView and show, so both hand out the same instance.
     */
    private View view;

    InternalAdapterAd(Context context, AdSource source, AdType adType, InternalAdPayload payload,
                      AdRequest request) {
        this.context = context;
        this.source = source;
        this.adType = adType;
        this.payload = payload;
        this.request = request;
    }

    @Override
    public AdType getAdType() {
        return adType;
    }

    @Override
    public AdSource getSource() {
        return source;
    }

    @Override
    public String getAdId() {
        return payload.creative.getAdId();
    }

    @Override
    public long getBidPriceMicros() {
        return payload.bidPriceMicros;
    }

    @Override
    public AdCreative getCreative() {
        return payload.creative;
    }

    @Override
    public Object getRawAd() {
        return payload.rawJson;
    }

    @Override
    public View getView() {
        // A destroyed ad, or one created without a context, has no view to give.
        if (destroyed.get() || context == null) {
            return null;
        }
        if (view == null) {
            view = build(context);
        }
        return view;
    }

    @Override
    public void show(Activity activity, AdapterShowCallback listener) {
        if (listener == null) return;
        if (destroyed.get()) {
            listener.onError(new AdError(20006, "ad destroyed", AdStage.SHOW));
            return;
        }
        callback = listener;
        listener.onShow();
        if (isFullscreen() && activity != null) {
            // Reuses a view already built by getView; otherwise builds one with the Activity as
            // context and caches it.
            View root = view == null ? build(activity) : view;
            view = root;
            ViewGroup host = activity.findViewById(android.R.id.content);
            // A view that already has a parent, such as one the host placed from getView, is left
            // where it is, and a second show does not add it twice.
            if (host != null && root.getParent() == null) {
                host.addView(root, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        // onExpose follows onShow for every type, whether or not a fullscreen overlay was
        // attached.
        listener.onExpose();
    }

    @Override
    public void performClick() {
        if (destroyed.get()) return;
        // Copied once so the null check and the call see the same value.
        AdapterShowCallback listener = callback;
        if (listener != null) listener.onClick();
        openLanding(payload.creative.getLandingUrl());
    }

    @Override
    public void destroy() {
        // compareAndSet lets only the first destroy detach the view and clear state.
        if (!destroyed.compareAndSet(false, true)) return;
        // Runs before view is cleared because detach reads the view field.
        detach();
        view = null;
        callback = null;
    }

    private boolean isFullscreen() {
        return adType == AdType.SPLASH || adType == AdType.INTERSTITIAL || adType == AdType.REWARD_VIDEO;
    }

    private View build(Context context) {
        AdCreative creative = payload.creative;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(creative.getTitle());
        root.addView(title);
        TextView description = new TextView(context);
        description.setText(creative.getDescription());
        root.addView(description);
        Button cta = new Button(context);
        cta.setText(creative.getCtaText().isEmpty() ? creative.getTitle() : creative.getCtaText());
        cta.setOnClickListener(v -> performClick());
        root.addView(cta);
        // Taps anywhere on the card count as clicks, not only on the button.
        root.setOnClickListener(v -> performClick());
        if (isFullscreen()) {
            Button close = new Button(context);
            close.setText("×");
            close.setOnClickListener(v -> close());
            // Index 0 puts the close control at the top of the vertical layout.
            root.addView(close, 0);
        }
        return root;
    }

    /** Closing a rewarded ad grants its reward first, named by the request's extras. */
    private void close() {
        if (destroyed.get() || !closed.compareAndSet(false, true)) return;
        // Captured before detaching; with no callback (never shown) the view is still removed but
        // nothing is reported.
        AdapterShowCallback listener = callback;
        detach();
        if (listener == null) return;
        if (adType == AdType.REWARD_VIDEO) {
            // If rewardName is absent and rewardAmount is "3", the reward carries the default name
            // and amount 3; a missing amount falls back to "1" and so 1.
            listener.onReward(new RewardInfo(extra("rewardName", "奖励"),
                    parseInt(extra("rewardAmount", "1")), true, null));
        }
        listener.onClose();
    }

    private void detach() {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private String extra(String key, String fallback) {
        // No request or a missing key yields the fallback; any other value becomes text through
        // String.valueOf, so an Integer 5 becomes "5".
        Object value = request == null ? null : request.getExtra().get(key);
        return value == null ? fallback : String.valueOf(value);
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            // Non-numeric text such as "abc" counts as 1, the same as the default amount.
            return 1;
        }
    }

    private void openLanding(String url) {
        if (url == null || url.trim().isEmpty() || context == null) return;
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme();
        // Only web URLs are opened; any other scheme, or a URL without one, returns with nothing
        // launched.
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) return;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // NEW_TASK is required when the stored context is not an Activity, such as an
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable ignored) {
            // No browser: the click is still reported.
        }
    }
}
