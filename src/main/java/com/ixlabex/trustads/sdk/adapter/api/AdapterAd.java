/*
 * Defines a loaded ad as an adapter hands it back: its type, source, id, bid price, bid outcome
 * notifications, display through a show callback, the underlying channel object and teardown.
 */
package com.ixlabex.trustads.sdk.adapter.api;

import android.app.Activity;

import com.ixlabex.trustads.sdk.api.AdEvent;
import com.ixlabex.trustads.sdk.api.AdSource;
import com.ixlabex.trustads.sdk.api.AdType;

public interface AdapterAd {
    AdType getAdType();

    AdSource getSource();

    default String getAdId() {
        return "";
    }

    /**
     * Implementations that do not override this report -1 as the price.
     */
    default long getBidPriceMicros() {
        return -1L;
    }

    default void reportEvent(AdEvent event) {
    }

    default void onBidWin(long secondPriceMicros) {
    }

    /**
     * The two-argument bid forms drop the winner and forward to the one-argument forms, so an
     * adapter may override either one.
     */
    default void onBidWin(long secondPriceMicros, AdSource winner) {
        onBidWin(secondPriceMicros);
    }

    default void onBidLoss(long winnerPriceMicros) {
    }

    default void onBidLoss(long winnerPriceMicros, AdSource winner) {
        onBidLoss(winnerPriceMicros);
    }

    void show(Activity activity, AdapterShowCallback callback);

    Object getRawAd();

    void destroy();
}
